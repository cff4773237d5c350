/*
 * Shows the signed-in user's profile. ProfileViewModel drives the wallpaper, the header and the
 * paged video list, and this fragment handles the side effects the model signals: network loads,
 * opening settings, choosing a wallpaper, and launching other screens. The profile info is
 * reloaded on every resume, and video pages are fetched whenever the model emits a Pagination.
 * Results from launched screens come back through onActivityResult and update, remove or refresh
 * items in the model. The fragment also serves as the card, profile and wallpaper delegate, so
 * header taps and upload callbacks return here.
 */
package com.solletra.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solletra.CardFragment;
import com.solletra.R;
import com.solletra.core.BaseActivity;
import com.solletra.core.Pagination;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.databinding.ProfileFragmentBinding;
import com.solletra.profile.followers.FollowersActivity;
import com.solletra.profile.following.FollowingActivity;
import com.solletra.schedule.EventPickVideoActivity;
import com.solletra.settings.SettingsActivity;
import com.solletra.settings.SettingsFragment;
import com.solletra.upload.UploadChooseManager;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class PersonalProfileFragment extends CardFragment implements View.OnLongClickListener, PersonalProfileDelegate, WallpaperManagerListener {

    private ProfileViewModel viewModel;
    private WallpaperManager wallpaperManager;
    private UploadChooseManager uploadManager;
    private ProfileService service;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        // The session hash comes from the hosting activity and is used by every request and
        // launched screen below.
        hash = ((BaseActivity) getActivity()).getHash();
        uploadManager = new UploadChooseManager(this, hash);
        ProfileFragmentBinding binding = ProfileFragmentBinding.bind(view);
        // The model needs the wallpaper and header views before the first scroll callback, because
        // onScrolled reads them.
        viewModel.bind(binding.wallpaper, binding.header);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The absolute vertical offset, not the dy delta, drives the parallax and the
                // header tint.
                viewModel.onScrolled(recyclerView.computeVerticalScrollOffset());
            }
        });
        // Each Pagination the model pushes becomes one list request.
        viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) {
                loadVideos(pagination);
            }
        });
        viewModel.settings.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                openSettings();
            }
        });
        viewModel.wallpaper.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                changeWallpaper();
            }
        });
        // The fragment acts as both the host for picking an image and the listener for upload
        // events.
        wallpaperManager = new WallpaperManager(getContext(), this, this);
        binding.setViewModel(viewModel);

        return view;
    }

    private void changeWallpaper() {
        wallpaperManager.choose(this);
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), SettingsActivity.class); // new intent
        // These extras open SettingsFragment directly, without the PreferenceActivity header list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The service is built on attach so that it exists before onResume triggers the first
        // request.
        service = ServiceBuilder.build(ProfileService.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so counts changed on other screens show up when the user returns.
        loadProfileInfo();
    }

    private void loadProfileInfo() {
        // The stored user is read once and reused. Its id addresses the info request.
        if (user == null) {
            user = new UserData(getContext()).getUser();
        }
        service.info(user.getIdUser(),hash).enqueue(new RetrofitCallback<UserInfo>(UserInfo.class) {
            @Override
            protected void onFailure(String error) {
                // A failure is only logged, and the header keeps its previous data.
                Timber.e(error);
            }

            @Override
            public void onSuccess(UserInfo result) {
                updateProfile(result);
            }
        });
    }

    private void updateProfile(UserInfo result) {
        Timber.i("update profile "+result.getFollowersCount());
        // The fragment may already be detached when the reply arrives. Merging into the stored
        // user needs a Context, but the view model is updated either way.
        if (getContext()!=null) {
            user.merge(result, getContext());
        }
        viewModel.setUser(result);
    }

    private void loadVideos(Pagination pagination) {
        // The reply is appended through the model, which also moves the pagination offset. Errors
        // are only logged.
        service.list(hash, pagination.getLimit(), pagination.getOffset()).compose(applySchedulers()).subscribe(new Consumer<VideoItem[]>() {
            @Override
            public void accept(VideoItem[] videoItems) {
                viewModel.add(videoItems);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Timber.e(throwable, throwable.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive before onCreateView has created the manager.
        if (wallpaperManager != null) {
            wallpaperManager.onActivityResult(requestCode, resultCode, data);
        }
        // Result code 2 from any launched screen triggers a full refresh of the list.
        if (resultCode == 2) {
                viewModel.onRefresh();
        }

        if (resultCode == Activity.RESULT_OK) {
            // Request 123 belongs to the upload chooser. Request 3 returns an edited video, and
            // request 90 returns a deleted one, both under the "VIDEO" extra.
            if (requestCode == 123) {
                uploadManager.onActivityResult(data);
            } else if (requestCode == 3) {
                viewModel.update((VideoItem) data.getParcelableExtra("VIDEO"));
            }
            if (requestCode == 90) {
                viewModel.remove((VideoItem) data.getParcelableExtra("VIDEO"));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 123 is the upload manager's permission request, and request 200 is the one made
        // by event().
        if (requestCode == 123) {
            uploadManager.onPermissionUpdated();
        }
        if (requestCode == 200) {
            // Permission is checked again rather than read from grantResults. When granted,
            // event() runs again and now opens the picker.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                event();
            } else {
                Toast.makeText(getContext(), getString(R.string.event_permission_disabled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State state) {
        // The fragment is passed as both the card delegate and the profile delegate, so video card
        // and header actions come back to this class.
        viewModel = new ProfileViewModel(getActivity().getApplicationContext(), state, this, this);
        return viewModel;
    }

    @Override
    public boolean onSecondClick() {
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // Any long-pressed view opens the same video management sheet.
        VideoManageBottomSheet bottomSheet = new VideoManageBottomSheet();
        bottomSheet.show(getChildFragmentManager(), "VIDEO_MANAGE");
        return true;
    }


    @Override
    public void uploadComplete(String wallpic) {
        // The server's wallpaper value replaces the local preview, which also clears the
        // processing flag.
        viewModel.updateWallpaper(wallpic);
    }

    @Override
    public void uploadStarted(Uri data) {
        // The picked image is shown right away from its local path while the upload runs.
        viewModel.processWallpaper(data);
    }

    @Override
    public void uploadFailed() {

    }

    @Override
    public void upload() {
        uploadManager.upload();
    }

    @Override
    public void event() {
        // Without storage read permission, the permission is requested with code 200. Below API 16
        // no request is made and nothing opens.
        if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 16) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},200);
            }
        } else {
            // The picker returns through request code 2.
            Intent intent = new Intent(getContext(), EventPickVideoActivity.class);
            intent.putExtra("hash",hash);
            startActivityForResult(intent,2);
        }
    }

    @Override
    public void openFollowers() {
        // The id comes from the model's current user, which setUser keeps in step with the latest
        // info reply.
        long id = viewModel.user.get().getIdUser();
        startActivity(FollowersActivity.getIntent(getContext(),route,hash,id));
    }

    @Override
    public void openFollowing() {
        long id = viewModel.user.get().getIdUser();
        startActivity(FollowingActivity.getIntent(getContext(),route,hash,id));
    }
}
