/*
 * Shows the details of one video: title, circular avatar, username, tappable hashtags, channel,
 * like and viewer counts, location, a list of related videos and a small map. onCreateView
 * inflates and binds the layout, sets up the related list and, after the first layout, sizes
 * videoInfoLayout to the fragment's height. setData fills the views from a VideoInfo, starts a
 * ShowAnim on the info panel and, 100 ms later, runs loadRelated, which fetches related videos
 * and, when the video has a location, adds a MapView whose onMapReady centers the camera and
 * places a marker. The menu, share, message and profile handlers and onMapReady all read
 * videoInfo, which only setData assigns.
 */
package com.solletra.player;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.SmallVideoViewModel;
import com.solletra.core.BaseFragment;
import com.solletra.core.ImageGalleryView;
import com.solletra.core.LinkTouchMovementMethod;
import com.solletra.core.PlayerManager;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.TagItem;
import com.solletra.core.TouchableSpan;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;
import com.solletra.explore.ListVideoAdapter;
import com.solletra.messenger.core.R;
import com.solletra.profile.Profile;
import com.solletra.report.ReportDialogFragment;
import com.solletra.share.ShareWithActivity;
import com.solletra.tag.TagVideoFragment;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import timber.log.Timber;

public class PlayerInfoFragment extends BaseFragment implements SmallVideoViewModel.Delegate, OnMapReadyCallback {
	/**
	 * Receives the MapView. setData shows it when getLatLong is non-empty, and loadRelated hides
	 * it when getLocation is empty.
	 */
	@BindView(R.id.map)
	ViewGroup mapParent;

	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.location)
	TextView location;

	@BindView(R.id.repeat_gallery)
	ImageGalleryView repeatGallery;

	@BindView(R.id.live_gallery)
	ImageGalleryView liveGallery;

	@BindView(R.id.avatar)
	ImageView avatar;

	@BindView(R.id.username)
	TextView username;

	@BindView(R.id.channel)
	TextView channel;

	@BindView(R.id.tags)
	TextView tags;

	@BindView(R.id.related)
	RecyclerView related;

	@BindView(R.id.liked_amount)
	TextView likedView;

	@BindView(R.id.amount)
	TextView amount;

	@BindView(R.id.like)
	ImageButton likeImage;

	/**
	 * First sized in onCreateView to the whole fragment view's measured height, then animated by
	 * ShowAnim in setData.
	 */
	@BindView(R.id.video_info_layout)
	RelativeLayout videoInfoLayout;

    /**
     * Root view, kept for measuring its height and for posting delayed work in setData and
     * loadRelated.
     */
    private View view;

	/**
	 * Assigned only in setData; read later by the map callback and the click handlers.
	 */
	private VideoInfo videoInfo;
	/**
	 * Null until loadRelated adds a map, which is why onDestroyView checks it before calling
	 * onDestroy.
	 */
	private MapView mapView;

	private ListVideoAdapter listVideoAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_player_info, container, false);
		ButterKnife.bind(this, view);

		// The cast requires the host activity to be a PlayerActivity; any other host throws
		// ClassCastException.
		route = ((PlayerActivity) getActivity()).getRoute();

        listVideoAdapter = new ListVideoAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        related.setAdapter(listVideoAdapter);
        related.setFocusable(false);
        related.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the list does not pass its scroll events up to a parent that
        // scrolls with it.
        related.setNestedScrollingEnabled(false);

        // Posted so it runs after the first layout pass, when view.getMeasuredHeight() has a
        // value; before layout the measured height is 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoInfoLayout.getLayoutParams();
                layoutParams.height = view.getMeasuredHeight();
                videoInfoLayout.setLayoutParams(layoutParams);
                // The panel is shown only once it has its measured height, so it never appears at
                // its layout size first.
                videoInfoLayout.setVisibility(View.VISIBLE);
            }
        });

		return view;
	}

	@Override
	public void onDestroyView() {
		// Ends the map view added in loadRelated. Any exception is only logged, so
		// super.onDestroyView always runs.
		try {
			if (mapView != null) {
				mapView.onDestroy();
			}
		}
		catch (Exception e) {
			Timber.e(e.getMessage());
		}

		super.onDestroyView();
	}

	@OnClick(R.id.more)
	public void openContextMenu(View view) {
		// This fragment is registered as the menu's creator on the clicked view, so
		// showContextMenu leads to onCreateContextMenu below.
		view.setOnCreateContextMenuListener(this);
		view.showContextMenu();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu holds a single Report item, which opens ReportDialogFragment for the current
		// video's id.
		MenuItem myMenuItem = menu.add(getString(R.string.report));

		myMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ReportDialogFragment bottomSheetDialogFragment = new ReportDialogFragment();
				bottomSheetDialogFragment.setId(videoInfo.getIdMedia());
				bottomSheetDialogFragment.show(getChildFragmentManager(),
						bottomSheetDialogFragment.getTag());
				return true;
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			// With scroll gestures, toolbar and compass off, the map stays on the video's position
			// as a fixed preview.
			googleMap.getUiSettings().setScrollGesturesEnabled(false);
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);

			// The camera is centered on the video's position at zoom 4, facing north (bearing 0)
			// and tilted 45 degrees.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(videoInfo.getPosition())      // Sets the center of the map to the video location
					.zoom(4f)                   // Sets the zoom
					.bearing(0)                // Sets the orientation of the camera to north
					.tilt(45)                   // Sets the tilt of the camera to 45 degrees
					.build();                   // Creates a CameraPosition from the builder
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			MarkerOptions markerOptions = new MarkerOptions();

			markerOptions.position(videoInfo.getPosition());
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));

			googleMap.addMarker(markerOptions);
		} catch (Resources.NotFoundException e) {
			Timber.e("Can't find style.", e);
		}
	}

	/**
	 * videoInfo is stored even when the fragment has no activity, so later handlers still see the
	 * data, but no views are touched in that case.
	 */
	public void setData(VideoInfo result) {
		videoInfo = result;

		if (getActivity() == null) {
			return;
		}

		// The map container is shown here based on getLatLong; loadRelated may hide it again when
		// getLocation is empty.
		if (!result.getLatLong().equals("")) {
			mapParent.setVisibility(View.VISIBLE);
		}

		title.setText(result.getTitle());

		Glide.with(getActivity()).load(result.getAvatar())
				.bitmapTransform(new CropCircleTransformation(getContext()))
				.into(avatar);

		username.setText(result.getUsername());

		String[] tagString = result.getTags();

		if (tagString != null && tagString.length > 0) {
			// Plain tag text is set first and replaced after the loop by the spanned version.
			tags.setText(result.getTagString());
			tags.setMovementMethod(new LinkTouchMovementMethod());
			tags.setVisibility(View.VISIBLE);

			SpannedString finalSpanned = new SpannedString("");
			int tagColor = getResources().getColor(R.color.tag_color),
					tagActiveColor = getResources().getColor(R.color.tag_active_color),
					tagActiveBackgroundColor = getResources().getColor(R.color.tag_active_background_color);

			// Each tag becomes "#tag" followed by three spaces; for tags cats and dogs the text is
			// "#cats   #dogs   ", with only the two "#..." runs carrying the touch span.
			for (String tag : tagString) {
				// A char plus a String is string concatenation in Java, so this yields a String
				// such as "#cats".
				tag = '#' + tag;

				Spannable span = new SpannableStringBuilder(tag, 0, tag.length());

				span.setSpan(new TouchableSpan(tagColor, tagActiveColor, tagActiveBackgroundColor) {
					@Override
					protected void onTouched(String text) {
						openTag(text);
					}
				}, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// A scale of 1f keeps the tag at the TextView's normal text size.
				span.setSpan(new RelativeSizeSpan(1f), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				Spannable spacing = new SpannableString("   ");

				// TextUtils.concat returns a SpannedString when any piece is Spanned, and span
				// always is, so the cast holds.
				finalSpanned = (SpannedString) TextUtils.concat(finalSpanned, span, spacing);
			}

			tags.setText(finalSpanned);
		}
		else {
			tags.setVisibility(View.GONE);
		}

		if (result.getChannelTitle() != null && !result.getChannelTitle().equals("")) {
			// The channel title is shown with a leading " via channel " prefix; an empty or null
			// title hides the view instead.
			channel.setText(" via channel " + result.getChannelTitle());
		}
		else {
			channel.setVisibility(View.GONE);
		}

		likedView.setText(String.valueOf(result.getStats().getLikes()));
		amount.setText(String.valueOf(result.getStats().getTotalViewers()));

		// With no location, INVISIBLE keeps the location view's space while the title is pinned to
		// the parent's bottom edge.
		if (result.getLocation().isEmpty()) {
			location.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			title.setLayoutParams(params);
		}
		else {
			location.setVisibility(View.VISIBLE);
			location.setText(result.getLocation());
		}

        // The target height for ShowAnim: for example, a 1200 px view with a content_min_height of
        // 300 px gives 900 px.
        int newHeight = view.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.content_min_height);

        Animation ani = new ShowAnim(videoInfoLayout, newHeight);
        ani.setDuration(300);
        videoInfoLayout.startAnimation(ani);

        // Related videos and the map are loaded 100 ms after the panel animation starts, on the UI
        // thread.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRelated();
            }
        }, 100);
	}

	private void openTag(String tag) {
		// The tag screen opens with the route taken from the hosting PlayerActivity.
		TagVideoFragment.getInstance(this, new TagItem(tag), ((PlayerActivity) getActivity()).getRoute());
	}

	private void loadRelated() {
		PlayerService relatedService = ServiceBuilder.build(PlayerService.class);

		// On failure the error is only logged, and the related list keeps whatever it showed
		// before.
		relatedService.list(videoInfo.getIdMedia(), 0).enqueue(new RetrofitCallback<VideoItem[]>(VideoItem[].class) {
			@Override
			protected void onFailure(String error) {
				Timber.e(error);
			}

			@Override
			public void onSuccess(VideoItem[] result) {
				// replaceAll swaps in the whole fetched array in one call.
				listVideoAdapter.replaceAll(Arrays.asList(result));
			}
		});

		// The map is created only for videos with a non-empty location; otherwise its container is
		// hidden.
		if (!videoInfo.getLocation().isEmpty()) {
			view.post(new Runnable() {
				@Override
				public void run() {
					// Added in a post after layout. getMapAsync calls onMapReady later, which
					// reads videoInfo.getPosition(). (play-services-maps 17's SupportMapFragment is
					// an androidx fragment, which the support fragment manager can't hold.)
					mapView = new MapView(getContext());
					mapParent.addView(mapView);
					// A MapView draws nothing until it receives onCreate and onResume; of the
					// later lifecycle calls, only onDestroy is forwarded, from onDestroyView.
					mapView.onCreate(null);
					mapView.onResume();
					mapView.getMapAsync(PlayerInfoFragment.this);
				}
			});
		}
		else {
			mapParent.setVisibility(View.GONE);
		}
	}

	@Override
	public void openVideo(VideoItem videoItem) {
		// Opens the chosen related video by its media id.
		PlayerManager.open(this, videoItem.getIdMedia());
	}

	@Override
	protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
		// The fragment uses no view model, so null is returned here.
		return null;
	}

	@OnClick(R.id.send_message)
	public void onSendMessage() {
		Intent shareWithIntent = new Intent(getActivity(), ShareWithActivity.class);
		shareWithIntent.putExtra("ID", videoInfo.getIdMedia());
		// ShareWithActivity (BaseActivity) lists and sends with the user's hash.
		shareWithIntent.putExtra("hash", hash);
		// Started from the activity, so the result for request code 200 arrives in the activity's
		// onActivityResult, not in this fragment.
		getActivity().startActivityForResult(shareWithIntent, 200);
	}

	@OnClick(R.id.share)
	public void onShare() {
		// The shared text is a page address built from the video's media id.
		String urlToShare = "https://www.videohub.example/media/" + videoInfo.getIdMedia();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
		// The chooser opens the share target in a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(Intent.createChooser(i, getString(R.string.share_with)));
	}

	@OnClick(R.id.avatar)
	public void openProfile() {
		// The parent fragment must be a BaseFragment, or the cast throws; the profile shown is the
		// video's user.
		Profile.init(((BaseFragment) getParentFragment()), videoInfo.getUser());
	}

	@OnClick(R.id.username)
	public void openProfile2() {
		// Tapping the username behaves exactly like tapping the avatar.
		openProfile();
	}
}
