/*
 * Adapts a cursor of users into share rows and keeps the chosen users in selectedUsers, which
 * outlives the individual row holders. Each ShareUserViewHolder gets this adapter as its listener
 * when bound. It reports check changes through onSelect and onDeselect and asks getSelected to
 * restore its check state. Selection changes toggle the activity's send button, and
 * ShareWithFragment reads the selection back through getSelectedUsers and generateUsersIds.
 */
package com.solletra.share;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.EmptyViewHolder;
import com.solletra.core.BaseViewHolder;
import com.solletra.core.CursorRecyclerViewAdapter;
import com.solletra.core.UserInfo;

import java.util.ArrayList;

class ShareWithAdapter extends CursorRecyclerViewAdapter<BaseViewHolder> implements ShareUserViewHolder.OnSelectListener {

    /**
     * This must be a ShareWithActivity, because onSelect and onDeselect cast it to call
     * showSendButton.
     */
    private final Context context;
    private ArrayList<UserInfo> selectedUsers = new ArrayList<>();

    ShareWithAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        if (viewType == -1) {
            View view = LayoutInflater.from(context).inflate(2130968781, parent, false);
            baseViewHolder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(2130968782, parent, false);
            baseViewHolder = new ShareUserViewHolder(view);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, Cursor cursor) {
        if (viewHolder instanceof ShareUserViewHolder) {
            ((ShareUserViewHolder) viewHolder).setOnSelectListener(this);
        }
        viewHolder.bind(context, cursor);
    }

    // -1 marks the empty placeholder row shown when there are no users
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, decided by the whole cursor: any rows at all mean
        // type 1.
        if (getCursor().getCount() > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public void onSelect(UserInfo userInfo) {
        // contains uses equals, so selecting the same user again does not add a duplicate.
        if (!selectedUsers.contains(userInfo))
            selectedUsers.add(userInfo);
        ((ShareWithActivity) this.context).showSendButton(true);
    }

    @Override
    public void onDeselect(UserInfo userInfo) {
        selectedUsers.remove(userInfo);
        // The button is hidden only when the last selected user is removed.
        if (selectedUsers.isEmpty())
            ((ShareWithActivity) this.context).showSendButton(false);
    }

    @Override
    public UserInfo getSelected(long idUser) {
        for (UserInfo userInfo : selectedUsers) {
            if (userInfo.getIdUser() == idUser) {
                return userInfo;
            }
        }
        return null;
    }

    ArrayList<UserInfo> getSelectedUsers() {
        return selectedUsers;
    }

    String generateUsersIds() {
        StringBuilder generatedLine = new StringBuilder("");
        for (UserInfo userInfo : selectedUsers) {
            // Each id is followed by a comma, so ids 5 and 9 give "5,9," and no selection gives an
            // empty string.
            generatedLine.append(userInfo.getIdUser()).append(",");
        }
        return generatedLine.toString();
    }
}
