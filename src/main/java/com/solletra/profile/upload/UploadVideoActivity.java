/*
 * Shows the screen for one upload item, taken from the "item" extra. It adds a fragment for that
 * item and paints a blurred frame of the video behind it. On a fresh start, an intent with any
 * action opens the publish fragment. Without an action, the stored upload data for the item's
 * local id picks the progress fragment over the form. close asks for confirmation, then cancels
 * the stored upload and its notification and finishes.
 */
package com.solletra.profile.upload;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.BaseActivity;
import com.solletra.core.BlurFilter;
import com.solletra.core.FileUtils;
import com.solletra.profile.upload.form.UploadFormFragment;
import com.solletra.profile.upload.progress.UploadProgressFragment;
import com.solletra.profile.upload.publish.PublishUploadFragment;
import com.bumptech.glide.load.engine.Resource;

import timber.log.Timber;

public class UploadVideoActivity extends BaseActivity {
    private UploadVideoItem upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);

        ButterKnife.bind(this);
        upload = getIntent().getParcelableExtra("item");

        // After recreation the fragment manager restores fragments it already added, so adding one
        // again would stack a second. A missing item shows no fragment at all.
        if (savedInstanceState == null && upload != null) {
            show();
        }

        // The background is not saved with the instance state, so it is drawn on every creation.
        drawBackground();
    }

    private void show() {
        Intent intent = getIntent();
        Timber.i(getIntent().getExtras().toString());
        String action = intent.getAction();
        Timber.i("intent action %s", action);
        // Any non-null action leads to publish, whatever its value.
        if (action != null) {
            showPublish();
        } else {
            MediaUploadData uploadData = new MediaUploadData(getApplicationContext());
            // If MediaUploadData reports this local id as filled, the progress fragment is shown;
            // otherwise the form is.
            if (uploadData.isFilled(upload.getIdLocal())) {
                showProgress(upload);
            } else {
                showForm();
            }
        }
    }

    private void showProgress(UploadVideoItem upload) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        Fragment fragment = UploadProgressFragment.getInstance(upload);
        fragmentTransaction.add(R.id.uploadFragContainer, fragment);
        fragmentTransaction.commit();
    }

    private void showPublish() {
        Timber.i("show publish %d", upload.getNotifyId());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        Fragment fragment = PublishUploadFragment.getInstance(upload);
        fragmentTransaction.add(R.id.uploadFragContainer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Takes a View so it fits the signature a layout onClick attribute needs.
     */
    public void close(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_close_activity);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                terminate();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    private void terminate() {
        MediaUploadData mediaUpload = new MediaUploadData(getApplicationContext());
        // Calls the same MediaUploadData.cancel that UploadStateManager.cancel uses, keyed by the
        // item's local id.
        mediaUpload.cancel(upload.getIdLocal());
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted under the item's notify id.
        mNotifyMgr.cancel(upload.getNotifyId());
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void drawBackground() {
        if (upload == null) {
            Timber.e("Thumbnail path is null");
            Timber.e(String.valueOf(getIntent().getExtras()));
            return;
        }

        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(
                FileUtils.getFile(getApplicationContext(), upload.getPath()).getAbsolutePath(),
                3
        );
        // When no frame can be taken, the window keeps its default background.
        if (bmThumbnail == null) {
            Timber.e("Thumbnail could not be created");
            return;
        }

        // Blur twice for a stronger effect
        BlurFilter blur = new BlurFilter(getApplicationContext());
        Resource<Bitmap> bitmap = blur.transform(bmThumbnail, bmThumbnail.getWidth(), bmThumbnail.getHeight());
        Bitmap bitmapBlurred = bitmap.get();

        // The second pass blurs the first result at the original thumbnail size.
        Resource<Bitmap> blurred = blur.transform(bitmapBlurred, bmThumbnail.getWidth(), bmThumbnail.getHeight());
        Bitmap blurredBitmap = blurred.get();
        View view = getWindow().getDecorView();
        bmThumbnail.recycle();
        bitmapBlurred.recycle();

        if (view != null) {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));
        }
    }

    private void showForm() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        Fragment fragment = UploadFormFragment.getInstance(upload);
        fragmentTransaction.add(R.id.uploadFragContainer, fragment);
        fragmentTransaction.commit();
    }
}
