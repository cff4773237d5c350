package com.solletra.messenger.core.chat;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solletra.messenger.core.R;

/**
 * Asks whether to send a picture or a video. The choice goes to the target fragment, or else to
 * the parent fragment, which must implement OnSelected.
 */
public class ChatUploadDialogFragment extends DialogFragment {

    public interface OnSelected {
        void onImage();

        void onVideo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_chat_upload, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void onImage() {
        OnSelected listener = getListener();
        dismiss();
        listener.onImage();
    }

    public void onVideo() {
        OnSelected listener = getListener();
        dismiss();
        listener.onVideo();
    }

    public void onCancel() {
        dismiss();
    }

    private OnSelected getListener() {
        Fragment target = getTargetFragment();
        return (OnSelected) (target != null ? target : getParentFragment());
    }
}
