package com.solletra.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.solletra.core.FileUtils;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UploadService;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Changes the profile wallpaper: picks an image from the gallery, crops it to a wide rectangle and
 * uploads it to /personal/wall. The host fragment passes every activity result to
 * onActivityResult; the cropper's result comes back to the fragment given here.
 */
public class WallpaperManager {

    /**
     * Request code of the gallery pick.
     */
    private static final int PICK_IMAGE = 10;

    private final Context context;
    private final WallpaperManagerListener listener;
    private final Fragment fragment;

    public WallpaperManager(Context context, WallpaperManagerListener listener, Fragment fragment) {
        this.context = context;
        this.listener = listener;
        this.fragment = fragment;
    }

    public void choose(Fragment fragment) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        fragment.startActivityForResult(Intent.createChooser(intent, "Select Source"), PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            CropImage.activity(data.getData())
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(16, 9)
                    .start(context, fragment);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                upload(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Timber.e(error, error.getMessage());
            }
        }
    }

    /**
     * The file is read and the request built off the main thread. The reply carries the new
     * wallpaper's address under "wallpic"; a reply without it counts as a failure.
     */
    private void upload(final Uri image) {
        listener.uploadStarted(image);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = FileUtils.getFile(context, image);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("pic", file.getName(), requestFile);
                RequestBody hash = RequestBody.create(MediaType.parse("multipart/form-data"), new UserData(context).getHash());
                UploadService service = ServiceBuilder.buildUpload(UploadService.class);
                service.upload(body, hash).enqueue(new RetrofitCallback<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(UserInfo result) {
                        if (result.getWallpaper() != null) {
                            listener.uploadComplete(result.getWallpaper());
                        } else {
                            listener.uploadFailed();
                        }
                    }

                    @Override
                    protected void onFailure(String error) {
                        Timber.e(error);
                        listener.uploadFailed();
                    }
                });
            }
        }).start();
    }
}
