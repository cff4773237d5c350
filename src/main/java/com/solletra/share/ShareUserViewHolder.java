/*
 * Binds one cursor row into a row showing an avatar, a username and a checkbox, and routes
 * checkbox changes to an OnSelectListener that holds the selection across rows.
 * setOnSelectListener must be called before bind, because bind asks the listener for an existing
 * selection; ShareWithAdapter does this in onBindViewHolder. The holder keeps the UserInfo it last
 * bound, so later check changes report that object.
 */
package com.solletra.share;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.core.BaseViewHolder;
import com.solletra.core.UserInfo;
import com.solletra.core.database.ShareData;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * One selectable user row. Tapping the row toggles the checkbox, and every change the user makes
 * is reported to the listener.
 */
class ShareUserViewHolder extends BaseViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.preview)
    ImageView preview;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.check)
    CheckBox check;

    private OnSelectListener listener;
    private UserInfo userInfo;

    /**
     * getSelected returns the stored UserInfo for an id, or null when that user is not selected.
     */
    interface OnSelectListener {

        void onSelect(UserInfo userInfo);

        void onDeselect(UserInfo userInfo);

        UserInfo getSelected(long idUser);
    }

    ShareUserViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        check.setOnCheckedChangeListener(this);
    }

    @Override
    public void bind(final Context context, Cursor cursor) {
        userInfo = ShareData.fromCursor(cursor);
        // A reused row shows this user's choice; the listener hears only the user's own changes.
        UserInfo selected = listener.getSelected(userInfo.getIdUser());
        if (selected != null) {
            // The stored object replaces the fresh cursor copy, so a later onDeselect passes the
            // same instance that was added to the selection and remove can find it even by
            // identity.
            userInfo = selected;
        }
        check.setOnCheckedChangeListener(null);
        check.setChecked(selected != null);
        check.setOnCheckedChangeListener(this);
        Glide.with(context).load(userInfo.getAvatar())
                .bitmapTransform(new CropCircleTransformation(context))
                .into(preview);
        username.setText(userInfo.getUsername());
    }

    @Override
    public void onClick(View view) {
        // Toggling the checkbox fires onCheckedChanged, so a tap on the row and a tap on the
        // checkbox take the same path.
        check.setChecked(!check.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            listener.onSelect(userInfo);
        } else {
            listener.onDeselect(userInfo);
        }
    }

    void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
