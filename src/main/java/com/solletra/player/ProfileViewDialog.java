/*
 * Shows another user's profile card in a dialog and lets the viewer open the full profile, start a
 * chat, or switch the follow buttons. A caller must hand in the user through setUser before the
 * view is created. onCreateView draws a cached copy if the cache has one, asks the profile service
 * for fresh info with the signed-in user's hash, and on success caches and redraws the reply.
 * updateData is the one path that refreshes images, texts and button visibility, and it also
 * replaces the user field that every click handler reads.
 */
package com.solletra.player;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.RetrofitCallback;
import com.solletra.core.Route;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserCache;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.profile.ProfileService;
import com.solletra.profile.other.OtherProfileFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import timber.log.Timber;

public class ProfileViewDialog extends DialogFragment {
    @BindView(R.id.avatar) ImageView avatarView;
    @BindView(R.id.wallpaper) ImageView wallpaperView;
    @BindView(R.id.username) TextView usernameView;
    @BindView(R.id.about) TextView aboutView;

    @BindView(R.id.send) Button sendButton;
    @BindView(R.id.following) Button followingButton;
    @BindView(R.id.follow) Button followButton;

    private ProfileService service;
    private String hash;
    private UserInfo user;
    private View view;
    private User me;
    /**
     * Guards openProfile so repeated taps during the 300 ms close animation open the full profile
     * once; nothing in this class sets it back to true.
     */
    private boolean canOpenProfile =true;

    @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar so the inflated layout fills the dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, once the dialog and its window exist; the style resource id is used as it
        // stands.
        getDialog().getWindow().getAttributes().windowAnimations = 2131558645;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a user from setUser there is nothing to draw, so the dialog closes itself and
        // returns no view.
        if (user == null) {
            dismiss();
            return null;
        }
        view = inflater.inflate(2130968759, container, false);
        ButterKnife.bind(this, view);
        Timber.i(user.getAvatar() + " ");
        // A non-null cache hit replaces the user passed to setUser, so the first draw uses that
        // copy.
        UserInfo tmpUser = UserCache.get(user);
        if(tmpUser != null){
            user = tmpUser;
        }
        // The first draw runs before the request is sent; the reply later redraws through the same
        // method.
        updateData(user);
        service = ServiceBuilder.build(ProfileService.class);
        // Kept in a field because openProfile passes it on; updateButtons reads its own copy.
        me = new UserData(getContext()).getUser();
        hash = me.getHash();
        // On success the reply is cached for later dialogs and redrawn; updateData stops early if
        // the fragment has no context by then. A failed request leaves the first draw in place.
        service.info(user.getIdUser(), hash).enqueue(new RetrofitCallback<UserInfo>(UserInfo.class) {
            @Override public void onSuccess(UserInfo result) {
                UserCache.put(result);
                updateData(result);
            }

            @Override protected void onFailure(String message) {

            }
        });
        return view;
    }

    private void updateButtons() {
        User me = new UserData(getContext()).getUser();
        // Ids are compared, so the viewer's own card hides all three buttons. When following, send
        // shows only for friends; when not following, send keeps whatever visibility it already
        // had.
        if (user.getIdUser() != me.getIdUser()) {
            if (user.isFollow()) {
                followingButton.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
                sendButton.setVisibility(user.isFriend() ? View.VISIBLE : View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followingButton.setVisibility(View.GONE);
            }
        } else {
            followButton.setVisibility(View.GONE);
            followingButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
    }

    private void updateData(UserInfo user) {
        // The field is replaced even when the context is gone, so click handlers still see the
        // latest data.
        this.user = user;
        // With no context, for example after the fragment is detached, Glide and the views are
        // left alone.
        if(getContext()==null)return;

        // The avatar is cropped to a circle; DiskCacheStrategy.ALL keeps both the source and the
        // transformed image on disk.
        Glide
                .with(getContext())
                .load(user.getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(avatarView);
        // A null wallpaper or about text leaves the view's current content unchanged rather than
        // clearing it.
        if(user.getWallpaper()!=null) {
            Glide
                    .with(getContext())
                    .load(user.getWallpaper())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(wallpaperView);
        }
        if(user.getAbout()!=null) {
            aboutView.setText(user.getAbout());
        }
        usernameView.setText(user.getUsername());
        updateButtons();
    }

    /**
     * Username, wallpaper and avatar clicks all lead to openProfile.
     */
    @OnClick(R.id.username) public void openProfileFromUsername() {
        openProfile();
    }

    @OnClick(R.id.wallpaper) public void openProfileFromWallpaper() {
        openProfile();
    }

    @OnClick(R.id.avatar) public void openProfileFromAvatar() {
        openProfile();
    }

    private void openProfile() {
        // The flag ensures one navigation even when several of the three clickable views are
        // tapped before the dialog closes.
        if (canOpenProfile) {
            canOpenProfile = false;
            OtherProfileFragment.fromDialog(getActivity(), user, new Route(1), me);
            Timber.i("" + System.currentTimeMillis());
            // zoom the dialog out while the profile opens, then close it
            getDialog().getWindow().getDecorView().animate().scaleX(2f).scaleY(2f).translationYBy(-2).setDuration(300).start();
            // Dismissal is posted after the same 300 ms the animation runs, so the dialog closes
            // when the zoom ends instead of cutting it short.
            getDialog().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 300);
        }
    }

    @OnClick(R.id.follow) public void follow() {
        // Only disables the button so it cannot be pressed again; the button visibility is left as
        // it is.
        followButton.setEnabled(false);
    }

    @OnClick(R.id.following) public void unfollow() {
        // Switches the buttons to the not-following state locally: send hidden, follow shown,
        // following hidden.
        sendButton.setVisibility(View.GONE);
        followButton.setVisibility(View.VISIBLE);
        followingButton.setVisibility(View.GONE);
    }



    @OnClick(R.id.send) public void send() {
        // Id, avatar and username come from the current user field, which may already be the
        // refreshed copy from the server.
        Intent intent = ChatActivity.createIntent(getActivity(), user.getIdUser(), user.getAvatar(), user.getUsername());
        getActivity().startActivity(intent);
        // The enter and exit transitions are applied straight after startActivity, as
        // overridePendingTransition requires.
        getActivity().overridePendingTransition(2131034132, 2131034126);
    }

    /**
     * Must be called before the dialog's view is created; otherwise onCreateView dismisses the
     * dialog.
     */
    public void setUser(UserInfo user) {
        this.user = user;
    }
}
