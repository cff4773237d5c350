/*
 * Base for the chat row holders: it holds the time label that subclasses fill from bind, and
 * formats epoch milliseconds either as a clock time or as a day using one Calendar per holder.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.core.BaseViewHolder;
import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class ChatBaseViewHolder extends BaseViewHolder {

    /**
     * For example, 13:05 becomes 01:05 PM in an English locale, since hh is the 12-hour clock.
     */
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    @BindView(R.id.time)
    TextView time;

    /**
     * Shared by getTime and getDate; each call sets it before formatting.
     */
    private final Calendar calendar = Calendar.getInstance();

    public ChatBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called with the message to show; implementations fill their own views, and most of them call
     * setTime.
     */
    public abstract void bind(Context context, ChatMessage message);

    protected void setTime(long dateadded) {
        time.setText(getTime(dateadded));
    }

    private String getTime(long milliSeconds) {
        calendar.setTimeInMillis(milliSeconds);
        return timeFormatter.format(calendar.getTime());
    }

    /**
     * Package-private so that ChatDateViewHolder can show the day on a header row.
     */
    String getDate(long milliSeconds) {
        calendar.setTimeInMillis(milliSeconds);
        return dateFormatter.format(calendar.getTime());
    }
}
