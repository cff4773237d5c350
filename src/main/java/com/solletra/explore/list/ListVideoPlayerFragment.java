/*
 * Shows one page of the video slider: first a preview image taken from the arguments, then, once
 * the page is visible, the video's details fetched from PlayerService and played through a
 * MultiplePlayerHelper inside content. Playback is driven from outside by play(), pause() and
 * setVisible(), while boolean fields carry intent across the asynchronous fetch: play remembers a
 * request made before the view existed, playState whether playback was started, and initialized
 * that the fetch was issued. The mute choice is stored under the "mute" preference, so every page
 * reads the same value.
 */
package com.solletra.explore.list;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.BaseActivity;
import com.solletra.core.BaseFragment;
import com.solletra.core.PlayerManager;
import com.solletra.core.Route;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.ViewModel;
import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;
import com.solletra.player.MultiplePlayerHelper;
import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class ListVideoPlayerFragment extends BaseFragment implements MultiplePlayerHelper.PlayerListener {

    @BindView(R.id.likeCountView)
    TextView likeCountView;

    @BindView(R.id.viewCountView)
    TextView viewCountView;

    @BindView(R.id.image)
    ImageView imageView;

    @BindView(R.id.content)
    RelativeLayout content;

    @BindView(R.id.overlay)
    ViewGroup overlay;

    @BindView(R.id.mute)
    ImageButton mute;

    @BindView(R.id.title)
    TextView titleView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private MultiplePlayerHelper playerHelper;
    /**
     * Set by play() and cleared by pause() even before the view exists, so onCreateView can still
     * start playback that was requested early.
     */
    private boolean play;
    private PlayerService videoService;
    private String idMedia;
    private String hash;
    private VideoInfo videoInfo;
    /**
     * True once playback was started for this page; play() and pause() act only when this flag
     * changes, so repeated calls do nothing.
     */
    private boolean playState;
    /**
     * Set by the first load() and never reset, so the details request runs at most once per
     * fragment instance.
     */
    private boolean initialized;
    /**
     * Starts muted and is replaced by the stored "mute" preference whenever playback starts.
     */
    private boolean muted = true;
    private boolean isVisibleToUser;
    /**
     * Set when the player reports the video ended; play() then takes the load path instead of
     * resuming the helper.
     */
    private boolean finished;
    private Route route;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(2130968709, container, false);

        ButterKnife.bind(this, view);

        finished = false;

        hash = ((BaseActivity) getActivity()).getHash();
        videoService = ServiceBuilder.build(PlayerService.class);

        // With arguments, the preview and ID are applied at once; without them (the adapter's
        // placeholder page when it has no bundles), only the spinner shows and the mute button is
        // hidden.
        if (getArguments() != null) {
            update(getArguments());

            if (play) {
                // Cleared so that the following play() passes its !playState guard and actually
                // starts the load.
                playState = false;
                play();
            }
        } else {
            mute.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerHelper != null) {
            playerHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page resumes, so neighbouring pages kept alive by the pager stay
        // silent.
        if (playerHelper != null && isVisibleToUser) {
            playerHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerHelper != null) {
            playerHelper.onDestroy();
        }
    }

    private void updateData() {
        // A missing URL is treated the same as a "DELETED" error; any other error leaves the page
        // without a player or counts.
        if (videoInfo.getUrl() == null) {
            videoInfo.setError("DELETED");
        }

        if (videoInfo.getError() != null) {
            if ("DELETED".equals(videoInfo.getError())) {
                deleted();
            }
        } else {
            likeCountView.setText(String.valueOf(videoInfo.getLiked()));
            viewCountView.setText(String.valueOf(videoInfo.getAmount()));
            titleView.setText(videoInfo.getTitle());
            playerHelper = new MultiplePlayerHelper(getActivity(), content);
            playerHelper.setListener(this);
            playerHelper.setAlwaysFill(true);
            playerHelper.setDebaters(videoInfo.getDebaters());
            playerHelper.setHostRotations(videoInfo.getRotations());
            playerHelper.setMuted(muted);
            playerHelper.initSingleViewSmall(videoInfo.getUrl());

            // If play() ran while the request was in flight, playback starts here with the stored
            // mute setting.
            if (playState) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                muted = preferences.getBoolean("mute", true);
                playerHelper.setMuted(muted);
                playerHelper.play();
            }
        }
    }

    private void deleted() {
        // The inflated view is added over the content and finishes the activity when tapped.
        final View deleted = LayoutInflater.from(getContext()).inflate(2130968811, content, false);
        deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        content.addView(deleted);
    }

    public void play() {
        play = true;

        // Without a context or ID, the request is only remembered in play and replayed later from
        // onCreateView.
        if (getContext() == null || idMedia == null) {
            return;
        }

        if (!playState) {
            playState = true;
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            muted = preferences.getBoolean("mute", true);

            // Load the video first unless a player is ready to continue
            if (playerHelper == null || finished || (idMedia == null)) {
                load();
            } else {
                playerHelper.setMuted(muted);
                playerHelper.play();
            }
            int drawable = muted ? 2130837816 : 2130837817;
            mute.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));
        }
    }

    public void pause() {
        play = false;
        if (playState) {
            playState = false;
            if (playerHelper != null) {
                playerHelper.pause();
            }
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }

    @Override
    public void setVisible(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;

        // Example: the first setVisible(true) runs load(); the callback's updateData sees
        // playState false and only builds the player, then its play() sets playState to true and,
        // with the helper present and not finished, starts it. Later visibility changes just play
        // or pause.
        if (isVisibleToUser && !initialized && videoService != null) {
            load();
        } else if (isVisibleToUser) {
            play();
        } else {
            pause();
        }
    }

    private void load() {
        if (!initialized) {
            initialized = true;
            // Errors are only logged, leaving the spinner visible; since initialized stays true,
            // nothing retries the request.
            videoService.get(idMedia, hash)
                    .compose(applySchedulers())
                    .subscribe(new Consumer<VideoInfo>() {
                        @Override
                        public void accept(VideoInfo videoInfoBody) throws Exception {
                            videoInfo = videoInfoBody;
                            // updateData runs before play() so the helper exists when play()
                            // checks it; if playState was already true, updateData has started
                            // playback and this play() does nothing.
                            updateData();
                            progressBar.setVisibility(View.GONE);
                            mute.setVisibility(View.VISIBLE);
                            play();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Timber.e(throwable.getMessage(), throwable);
                        }
                    });
        }
    }

    @Override
    public void onHostFinished() {
        finished = true;
        showPlayOverlay();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onTimeUpdate(int time) {

    }

    private void showPlayOverlay() {
        overlay.setVisibility(View.VISIBLE);
        mute.setVisibility(View.GONE);
    }

    @OnClick(R.id.overlay)
    public void replay() {
        // The overlay is shown only after the helper reported the end, so playerHelper is non-null
        // here.
        finished = false;

        overlay.setVisibility(View.GONE);
        playerHelper.play();
        mute.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.mute)
    public void mute() {
        // The new value is written with apply(), which stores it asynchronously, and play() and
        // updateData() read it back on any page.
        muted = !muted;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("mute", muted);
        edit.apply();

        if (playerHelper != null) {
            playerHelper.setMuted(muted);
        }

        int drawable = muted ? 2130837816 : 2130837817;
        mute.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));
    }

    /**
     * Reads "ID", the "preview" image URL and "ROUTE" from the bundle. Tapping the page opens the
     * full player for this ID. The view must already be inflated.
     */
    public void update(Bundle bundle) {
        idMedia = bundle.getString("ID");
        String preview = bundle.getString("preview");
        route = bundle.getParcelable("ROUTE");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.open(ListVideoPlayerFragment.this, String.valueOf(idMedia));
            }
        });

        Glide.with(getActivity())
                .load(preview)
                .centerCrop()
                .into(imageView);
    }
}
