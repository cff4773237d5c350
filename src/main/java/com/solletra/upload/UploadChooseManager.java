/*
 * Runs the pick-a-video-to-upload flow for a fragment. It checks storage permissions, then opens a
 * chooser that combines a gallery picker with every camera app found. When a result arrives, it
 * builds an UploadVideoItem, opens UploadVideoActivity and starts VideoUploadService. The fragment
 * must pass its permission result to onPermissionUpdated and its activity result to
 * onActivityResult; both the permission request and the chooser use request code 123. The hash
 * given at construction is copied onto each item.
 */
package com.solletra.upload;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.solletra.NetworkUtils;
import com.solletra.core.BaseFragment;
import com.solletra.profile.upload.UploadVideoActivity;
import com.solletra.profile.upload.UploadVideoItem;
import com.solletra.profile.upload.VideoUploadService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UploadChooseManager {

    private final BaseFragment fragment;
    private final Context context;
    private final String hash;

    public UploadChooseManager(BaseFragment fragment, String hash) {
        this.fragment = fragment;
        this.hash = hash;
        // The fragment must be attached here, since getContext() is read once. The application
        // context is later used to start the upload service.
        this.context = fragment.getContext().getApplicationContext();
    }

    public void upload() {
        // Both read and write storage permissions must be granted to open the chooser directly; if
        // either is missing, both are requested.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(fragment.getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            open();
        } else {
            // The answer arrives in the fragment's permission callback, separate from
            // onActivityResult even though the code matches the chooser's.
            fragment.requestPermissions(
                    new String[]
                            {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, 123
            );
        }
    }

    public void onActivityResult(Intent intent) {
        // Any exception here is logged and swallowed, so the user sees nothing.
        try {
            // This first call only tests that some URI resolves. resolveVideoUri does not use its
            // notifyId argument, so the second call returns the same URI.
            Uri resolvedUri = resolveVideoUri(intent, 0);
            String path = resolvedUri != null ? resolvedUri.toString() : null;
            if (path != null) {
                // Current time truncated to 32 bits, then made positive. For example,
                // 1,700,000,000,000 ms truncates to −807,049,216 and becomes 807,049,216. The same
                // number serves as the local id and the notification id.
                int notifyId = Math.abs((int) System.currentTimeMillis());
                Uri videoUri = resolveVideoUri(intent, notifyId);
                UploadVideoItem item = new UploadVideoItem();
                item.setPath(videoUri);
                item.setIdLocal(notifyId);
                item.setHash(hash);
                Timber.w("set hash %s", hash);
                item.setNotifyId(notifyId);
                // The activity gets the item under the "item" key and opens with no transition.
                // The service is then started with the same item, so both share ids and hash.
                Intent activityIntent = new Intent(fragment.getActivity(), UploadVideoActivity.class);
                activityIntent.putExtra("item", item);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                fragment.startActivity(activityIntent);

                // start service
                Intent serviceIntent = VideoUploadService.getIntent(context, item);
                Timber.i("Start uploading service");
                context.startService(serviceIntent);
            } else {
                // No URI could be resolved from the result, so only a short toast is shown and
                // nothing is uploaded.
                Toast.makeText(fragment.getContext(),
                        fragment.getString(2131362396),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    /**
     * Resolves the video URI. It tries the data URI first, then the "path" extra, then
     * EXTRA_STREAM, and returns null if none applies.
     */
    private Uri resolveVideoUri(Intent intent, int notifyId) {
        Uri videoUri = null;
        if (intent != null) {
            if (intent.getData() != null) {
                videoUri = intent.getData();
            } else {
                Bundle extras = intent.getExtras();
                // If "path" is present but null, the result stays null and EXTRA_STREAM is not
                // tried.
                if (extras.containsKey("path")) {
                    String pth = (String) extras.get("path");
                    if (pth != null) {
                        videoUri = Uri.parse(pth);
                    }
                } else {
                    videoUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                }
            }
        }
        return videoUri;
    }

    private void open() {
        // check for network
        if (NetworkUtils.isNetworkAvailable(fragment.getContext())) {
            List<Intent> cameraIntents = new ArrayList<>();
            Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            final PackageManager packageManager = fragment.getActivity().getPackageManager();
            if (packageManager != null) {
                // Each activity that handles video capture gets its own explicit copy of the
                // capture intent, so the chooser lists every camera app separately.
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                for (ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo != null ? res.activityInfo.packageName : null;
                    final Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);

                    cameraIntents.add(intent);
                }
            }

            Intent galleryIntent = new Intent();
            galleryIntent.setType("video/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

            // The gallery picker is the chooser's main target; the camera intents are added as
            // extra initial choices. The selection returns to the fragment under code 123.
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

            fragment.startActivityForResult(chooserIntent, 123);
        }
    }

    /**
     * Call after the permission result. It checks both permissions again and opens the chooser
     * only if both are now granted.
     */
    public void onPermissionUpdated() {
        if (ActivityCompat.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            open();
        } else {
            Toast.makeText(fragment.getContext(),
                    fragment.getString(2131362116),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
