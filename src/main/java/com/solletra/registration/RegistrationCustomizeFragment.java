/*
 * Lets a newly registered user set a username, an about text and a round avatar, then saves them.
 * Tapping the avatar checks storage read permission and either asks for it with request code 200
 * or opens an image chooser with request code 10. The chosen image goes to the cropper, and a
 * cropped result is shown in a circle and kept in imageToUpload. save checks both fields against
 * the stored user, uploads the avatar if one was cropped, and sends the user info, then opens the
 * home screen or shows an error dialog.
 */
package com.solletra.registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.FileUtils;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UploadService;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.settings.SettingsService;
import com.solletra.settings.UploadProfileImageResult;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

public class RegistrationCustomizeFragment extends Fragment {

    @BindView(R.id.usernameInputField)
    TextView usernameField;
    @BindView(R.id.aboutInputField)
    TextView aboutField;

    @BindView(R.id.avatar)
    ImageView avatar;
    /**
     * Set only after a crop finishes with RESULT_OK; uploaded as the avatar on save.
     */
    private Uri imageToUpload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968761, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooser = Intent.createChooser(intent, "Select Source");
        // Request code 10 is what onActivityResult matches to start the cropper.
        startActivityForResult(chooser, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 200 comes from selectAvatar.
        switch (requestCode) {
            case 200:
                openGallery();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            // The picked image's uri goes to the cropper with an oval shape and a 1:1 aspect
            // ratio; start(getContext(), this) sends the cropper's result back to this fragment
            // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(data.getData())
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setAspectRatio(1, 1)
                    .start(getContext(), this);
        }

        // A separate check, not an else: the cropper's result arrives in a later call with its own
        // request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled or failed crop leaves imageToUpload unchanged, so an earlier crop is
                // still the one uploaded.
                imageToUpload = result.getUri();
                Glide.with(getContext())
                        .load(imageToUpload).bitmapTransform(new CropCircleTransformation(getContext()))
                        .into(avatar);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Timber.e(error.getMessage(), error);
            }
        }
    }

    @OnClick(R.id.avatar)
    public void selectAvatar() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // From API 16 on the permission is requested; below it, this branch does nothing on a
            // tap.
            if (Build.VERSION.SDK_INT >= 16) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        } else {
            openGallery();
        }
    }

    @OnClick(R.id.done)
    public void save() {
        SettingsService settingsService = ServiceBuilder.build(SettingsService.class);
        // Both fields are trimmed, so "  ann " is checked and sent as "ann".
        String username = usernameField.getText().toString().trim();
        String about = aboutField.getText().toString().trim();
        // Without a stored user a new User is filled in, so the request still goes out.
        User user = new UserData(getContext()).getUser();
        if (user == null) {
            user = new User();
        }
        boolean isNext = true;
        // A positive result from the update methods marks the field as invalid. Both checks run,
        // so both fields can show an error at once.
        if (user.updateUsername(username) > 0) {
            usernameField.setError(getString(2131362418));
            isNext = false;
        }

        if (user.updateAbout(about) > 0) {
            aboutField.setError(getString(2131362204));
            isNext = false;
        }

        // Runs only when both fields passed and a crop was made. It is enqueued alongside the user
        // info request, so neither waits for the other.
        if (isNext && imageToUpload != null) {
            // The same avatar upload as the profile edit screen's; the stored user keeps the answer.
            final UserData userData = new UserData(getContext().getApplicationContext());
            File file = FileUtils.getFile(getContext(), imageToUpload);
            // The part is named "pic" and keeps the file's own name; the next part carries the
            // user's hash.
            MultipartBody.Part image = MultipartBody.Part.createFormData("pic", file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
            ServiceBuilder.buildUpload(UploadService.class).uploadProfileAvatar(image,
                    RequestBody.create(MediaType.parse("multipart/form-data"), user.getHash()))
                    .enqueue(new RetrofitCallback<UploadProfileImageResult>(UploadProfileImageResult.class) {
                        @Override
                        protected void onFailure(String error) {
                        }

                        @Override
                        public void onSuccess(UploadProfileImageResult result) {
                            // Only the stored user's avatar is updated from the reply; the image
                            // on screen stays as it is.
                            userData.updateAvatar(result.getAva());
                        }
                    });
        }

        if (isNext) {
            // generateFieldData runs after the updates above, so it includes the new username and
            // about text.
            settingsService.updateUserInfo(user.generateFieldData()).enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                @Override
                protected void onFailure(String error) {
                    showErrorDialog();
                }

                @Override
                public void onSuccess(com.solletra.core.Error result) {
                    // A reply that is not ok gets the same dialog as a failed request.
                    if (result.isOk())
                        openHome();
                    else
                        showErrorDialog();

                }
            });
        }

    }

    private void showErrorDialog() {
        // Not cancelable, so the user must press a button: the positive one still opens home, and
        // the negative one closes the dialog and leaves the form open for another try.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(2131362293))
                .setMessage(getString(2131362292))
                .setPositiveButton(getString(2131362002), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openHome();
                    }
                })
                .setNegativeButton(getString(2131362007), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    private void openHome() {
        Intent i = new Intent(getActivity(), HomeActivity.class);
        startActivity(i);
        // Finishing the host activity keeps back navigation from returning to registration.
        getActivity().finish();
    }
}
