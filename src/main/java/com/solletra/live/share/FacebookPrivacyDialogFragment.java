package com.solletra.live.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import butterknife.ButterKnife;

import com.solletra.R;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet that picks who sees the Facebook posts of a live: everyone, friends or only me. The choice
 * becomes the LoginManager's default audience. Listeners hear when the sheet closes, whether a
 * choice was made or not.
 */
public class FacebookPrivacyDialogFragment extends BottomSheetDialogFragment {

    private final List<Listener> listeners = new ArrayList<>(1);

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.dialog_facebook_privacy, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);
    }

    /**
     * The first button of the sheet: everyone.
     */
    public void onViewProfile() {
        choose(DefaultAudience.EVERYONE);
    }

    /**
     * The second button: friends.
     */
    public void toggleVoicePermission() {
        choose(DefaultAudience.FRIENDS);
    }

    /**
     * The third button: only me.
     */
    public void onBlock() {
        choose(DefaultAudience.ONLY_ME);
    }

    public void onCancel() {
        dismiss();
    }

    private void choose(DefaultAudience audience) {
        LoginManager.getInstance().setDefaultAudience(audience);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        for (Listener listener : listeners) {
            listener.onClose();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public interface Listener {
        void onClose();
    }
}
