package com.solletra.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.solletra.R;
import com.solletra.core.VideoItem;
import com.solletra.media.VideoDeleteActivity;
import com.solletra.media.VideoEditActivity;

/**
 * Options for one of the user's own videos: edit or delete. The screens are started from the
 * parent fragment, which gets their results: request 3 for an edited video and 90 for a deleted
 * one, each with the video in the "VIDEO" extra.
 */
public class VideoManageBottomSheet extends BottomSheetDialogFragment {

    private VideoItem video;

    public static VideoManageBottomSheet getInstance(VideoItem video) {
        VideoManageBottomSheet sheet = new VideoManageBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putParcelable("VIDEO", video);
        sheet.setArguments(bundle);
        return sheet;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.video_manage_sheet, null);
        dialog.setContentView(contentView);
        // Without a video there is nothing to edit or delete, and the buttons only close the sheet.
        if (getArguments() != null) {
            video = getArguments().getParcelable("VIDEO");
        }

        contentView.findViewById(R.id.manage_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {
                    getParentFragment().startActivityForResult(VideoEditActivity.getInstance(getContext(), video), 3);
                }
                dismiss();
            }
        });
        contentView.findViewById(R.id.manage_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {
                    Intent intent = new Intent(getContext(), VideoDeleteActivity.class);
                    intent.putExtra("VIDEO", video);
                    getParentFragment().startActivityForResult(intent, 90);
                }
                dismiss();
            }
        });
    }
}
