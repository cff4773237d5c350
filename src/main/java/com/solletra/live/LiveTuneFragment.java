/*
 * Lets the user turn sharing a live to Facebook, Twitter and VK on or off. Each choice is stored
 * as a boolean in the LIVE_SETTINGS preferences, and the linked account's name and avatar are
 * shown. Switching one on with no session starts that network's login helper, whose callback
 * either reruns the toggle as checked or unchecks the switch. For Facebook, an existing token
 * additionally goes through a publish_actions permission login handled by a CallbackManager.
 * Activity results arrive directly and through a local ACTIVITY_RESULT broadcast, and are
 * forwarded to the callback manager and all three helpers.
 */
package com.solletra.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;
import com.solletra.live.share.FacebookPrivacyDialogFragment;
import com.solletra.login.FacebookLoginHelper;
import com.solletra.login.LoginCallback;
import com.solletra.login.TwitterLoginHelper;
import com.solletra.login.VKLoginHelper;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import java.util.Collections;
import java.util.Set;

import retrofit2.Call;

import timber.log.Timber;

public class LiveTuneFragment extends BaseFragment {

    @BindView(R.id.facebook_username)
    TextView facebookUsernameView;

    @BindView(R.id.facebook_privacy)
    TextView facebookPrivacyView;

    @BindView(R.id.facebook_avatar)
    ImageView facebookAvatarView;

    @BindView(R.id.twitter_avatar)
    ImageView twitterAvatarView;

    @BindView(R.id.twitter_username)
    TextView twitterUsernameView;

    @BindView(R.id.vk_avatar)
    ImageView vkAvatarView;

    @BindView(R.id.vk_username)
    TextView vkUsernameView;

    @BindView(R.id.facebook_view)
    ViewGroup facebookView;

    @BindView(R.id.twitter_view)
    ViewGroup twitterView;

    @BindView(R.id.vk_view)
    ViewGroup vkSettings;

    @BindView(R.id.facebook_share)
    Switch facebookShare;

    @BindView(R.id.twitter_share)
    Switch twitterShare;

    @BindView(R.id.vk_share)
    Switch vkShare;

    /**
     * The LIVE_SETTINGS file. The keys SHARE_FACEBOOK, SHARE_TWITTER and SHARE_VK hold the switch
     * states.
     */
    private SharedPreferences livePreference;

    /**
     * Registered in initReceiver and unregistered only in onDestroy, so it stays active while the
     * view is torn down and recreated.
     */
    private BroadcastReceiver receiver;

    private View view;

    private boolean forceHint;

    /**
     * Created only when a Facebook publish-permission request starts. It is null until then, which
     * is why onActivityResult checks it.
     */
    private CallbackManager callbackManager;

    /* Set once Facebook has granted the publish permission */
    private boolean facebookPermissionGranted;

    private TwitterLoginHelper twitterLoginHelper;

    private FacebookLoginHelper facebookLoginHelper;

    private VKLoginHelper vkLoginHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_live_settings_tune, container, false);
        ButterKnife.bind(this, view);

        // VK must be initialized before loadFromPreference and the VK handlers call
        // VKSdk.isLoggedIn.
        VKSdk.initialize(getContext());

        livePreference = this.getContext().getSharedPreferences("LIVE_SETTINGS", Context.MODE_PRIVATE);

        twitterLoginHelper = new TwitterLoginHelper(new LoginCallback() {
            @Override
            public void onSuccess(String hash) {
                // Reruns the toggle now that a session exists, so it takes the branch that shows
                // the account and saves the preference.
                toggleTwitter(twitterShare, true);
            }

            @Override
            public void onFail() {
                // Unchecking fires toggleTwitter with false, which hides the Twitter view and
                // saves false.
                twitterShare.setChecked(false);
            }
        });

        facebookLoginHelper = new FacebookLoginHelper(new LoginCallback() {
            @Override
            public void onSuccess(String hash) {
                // A successful Facebook login is not enough on its own. The publish permission is
                // requested next.
                checkForFacebookPermission(true);
            }

            @Override
            public void onFail() {
                facebookShare.setChecked(false);
            }
        });

        vkLoginHelper = new VKLoginHelper(getActivity(), new LoginCallback() {
            @Override
            public void onSuccess(String hash) {
                toggleVk(vkShare, true);
            }

            @Override
            public void onFail() {
                vkShare.setChecked(false);
            }
        });

        loadFromPreference();
        initReceiver();
        return view;
    }

    @OnClick(R.id.facebook_privacy)
    public void changePrivacy() {
        Timber.d("changePrivacy");
        FacebookPrivacyDialogFragment bottomSheetDialogFragment = new FacebookPrivacyDialogFragment();
        bottomSheetDialogFragment.addListener(new FacebookPrivacyDialogFragment.Listener() {
            @Override
            public void onClose() {
                updateFacebookAudience();
            }
        });
        bottomSheetDialogFragment.show(getChildFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(receiver);
        }
    }

    /**
     * Unregisters any earlier receiver first, so a recreated view leaves only one receiver
     * registered.
     */
    private void initReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replays the broadcast as an activity result. Missing req or res extras become 0,
                // and a missing intent extra becomes null.
                onActivityResult(
                        intent.getIntExtra("req", 0),
                        intent.getIntExtra("res", 0), (Intent) intent.getParcelableExtra("intent"));
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((receiver), new IntentFilter("ACTIVITY_RESULT"));
    }

    /* Fills out the settings with the previously saved state */
    private void loadFromPreference() {
        boolean share_facebook = livePreference.getBoolean("SHARE_FACEBOOK", false);
        // A saved true fires toggleFacebook. Because facebookPermissionGranted starts false, that
        // starts a permission check instead of showing the account directly.
        facebookShare.setChecked(share_facebook);

        boolean share_twitter = livePreference.getBoolean("SHARE_TWITTER", false);
        twitterShare.setChecked(share_twitter);

        // Fetches the account name and avatar for a restored Twitter choice.
        if (share_twitter) {
            updateTwitterInfo();
        }

        boolean share_vk = livePreference.getBoolean("SHARE_VK", false);
        vkShare.setChecked(share_vk);

        if (share_vk) {
            updateVKInfo();
        }
    }

    /**
     * Does nothing when VK is not logged in. Otherwise it requests the current user and fills the
     * VK views when the reply arrives.
     */
    private void updateVKInfo() {
        if (VKSdk.isLoggedIn()) {
            VKRequest vkRequest = VKApi.users().get();
            vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    // The reply can arrive after the fragment has detached. getContext is then
                    // null, and Glide cannot be used.
                    if (getContext() == null) {
                        return;
                    }
                    // The parsed model is a list, and its first entry is taken as the account.
                    VKApiUser user = ((VKList<VKApiUser>) response.parsedModel).get(0);
                    Glide.with(getContext()).load(user.photo_50).into(vkAvatarView);
                    vkUsernameView.setText(user.first_name + " " + user.last_name);
                    Timber.d(user.toString());
                }
            });
        }
    }

    /**
     * Uses the Facebook profile cached by the SDK to show a 200 by 200 picture, the name and the
     * audience label. If no profile is cached, it shows a toast instead.
     */
    private void updateFacebookInfo() {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            Uri uri = profile.getProfilePictureUri(200, 200);
            Glide.with(getContext()).load(uri).into(facebookAvatarView);
            facebookUsernameView.setText(profile.getName());
            updateFacebookAudience();
        } else {
            Toast.makeText(getContext(), "Not connected", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateTwitterInfo() {

        TwitterSession session =
                TwitterCore.getInstance().getSessionManager().getActiveSession();
        Timber.d("Twitter session is " + (session != null));
        if (session != null) {

            // The two flags ask for the account with entities included and without skipping the
            // status.
            Call<User> callback = TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(true, false);
            callback.enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    // As with VK, a detached fragment has no context, so the reply is dropped.
                    if (getContext() == null) {
                        return;
                    }
                    Glide.with(getContext()).load(result.data.profileImageUrl).into(twitterAvatarView);
                    twitterUsernameView.setText(result.data.name);
                    Timber.d(" session is " + result.data.name);
                }

                @Override
                public void failure(TwitterException exception) {
                    // Failures are only logged, and the Twitter views keep whatever they showed
                    // before.
                    Timber.d("failed " + exception.getMessage());
                }
            });

        }
    }

    /**
     * Maps each of the three handled audiences to an icon and a label. For example, FRIENDS gives
     * friends_audience with facebook_friends. The icon is drawn at the start of the privacy text.
     */
    private void updateFacebookAudience() {
        DefaultAudience audience = LoginManager.getInstance().getDefaultAudience();
        int audienceName = -1;
        int audienceIcon = -1;
        switch (audience) {
            case FRIENDS:
                audienceIcon = R.drawable.friends_audience;
                audienceName = R.string.facebook_friends;
                break;
            case EVERYONE:
                audienceIcon = R.drawable.public_audience;
                audienceName = R.string.facebook_everyone;
                break;
            case ONLY_ME:
                audienceIcon = R.drawable.only_me_audience;
                audienceName = R.string.facebook_only_me;
                break;
        }
        facebookPrivacyView.setText(getString(audienceName));
        Drawable drawable = ContextCompat.getDrawable(getContext(), audienceIcon);
        facebookPrivacyView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        twitterLoginHelper.onActivityResult(requestCode, resultCode, data);
        facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        vkLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parent fragment must be a CameraFragment, otherwise the cast throws. The back button
     * shows page 0 of its pager.
     */
    @OnClick(R.id.back)
    public void onBack() {
        ((CameraFragment) getParentFragment()).pager.setCurrentItem(0);
    }

    @OnCheckedChanged(R.id.facebook_share)
    public void toggleFacebook(CompoundButton view, boolean checked) {
        if (checked && !facebookPermissionGranted) {
            checkForFacebookPermission(true);
        } else {
            if (checked) {
                updateFacebookInfo();
            }
            facebookView.setVisibility(checked ? View.VISIBLE : View.GONE);
            updatePreference("SHARE_FACEBOOK", checked, R.string.share_facebook_enabled, view);
        }
    }

    /**
     * With no token, a normal login starts, and its success calls back here. With a token, a fresh
     * CallbackManager is registered and publish_actions is requested.
     */
    private void checkForFacebookPermission(final boolean forceHint) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            facebookLoginHelper.login(this);
        } else {
            // A new manager replaces any earlier one, and onActivityResult forwards only to the
            // current one.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Set<String> permissions = loginResult.getAccessToken().getPermissions();
                            boolean hasPermission = permissions.contains("publish_actions");
                            if (hasPermission) {
                                // Once this is set, later toggles to checked skip the permission
                                // request and show the account right away.
                                facebookPermissionGranted = true;
                                facebookView.setVisibility(View.VISIBLE);
                                LiveTuneFragment.this.forceHint = forceHint;
                                updateFacebookInfo();
                                // The switch is already checked, so no toggle event fires again,
                                // and the preference is saved directly here.
                                updatePreference("SHARE_FACEBOOK", true, R.string.share_facebook_enabled, facebookShare);
                            } else {
                                // Unchecking fires toggleFacebook with false, which hides the view
                                // and saves false.
                                facebookShare.setChecked(false);
                            }
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                            Timber.i("cancelled");
                            facebookShare.setChecked(false);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Timber.e(e.getMessage());
                            facebookShare.setChecked(false);

                            // This message appears only for an authorization error while a token
                            // is still present.
                            if (e instanceof FacebookAuthorizationException) {
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    Toast.makeText(getContext(), "Your currently logged in as different Facebook user. Please sign out and sign in again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

            LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }

    @OnCheckedChanged(R.id.twitter_share)
    public void toggleTwitter(CompoundButton view, boolean checked) {
        TwitterSession session =
                TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null && checked) {
            twitterLoginHelper.login(this);
        } else {
            if (checked) {
                updateTwitterInfo();
            }
            twitterView.setVisibility(checked ? View.VISIBLE : View.GONE);
            updatePreference("SHARE_TWITTER", checked, R.string.share_twitter_enabled, view);
        }
    }

    @OnCheckedChanged(R.id.vk_share)
    public void toggleVk(CompoundButton view, boolean checked) {
        // Initialized again here because isLoggedIn below depends on the SDK being initialized.
        VKSdk.initialize(getContext());
        if (!VKSdk.isLoggedIn() && checked) {
            vkLoginHelper.login(this);
        } else {
            vkSettings.setVisibility(checked ? View.VISIBLE : View.GONE);
            if (checked) {
                updateVKInfo();
            }
            updatePreference("SHARE_VK", checked, R.string.share_vk_enabled, view);
        }
    }

    private void updatePreference(String key, boolean value, int stringId, CompoundButton view) {
        // apply makes the new value visible to later reads at once and writes it to disk in the
        // background.
        SharedPreferences.Editor editor = livePreference.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
