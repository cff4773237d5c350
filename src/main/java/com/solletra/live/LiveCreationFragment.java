/*
 * Pre-stream setup panel that lives inside a CameraFragment: the user enters a title and tags, may
 * pick a scheduled event, and starts either a normal or an event stream through the parent. Local
 * broadcasts for ready, failed, GoPro, network and location states drive the enabled state, text
 * and colour of the two buttons. Their receiver is built in onCreateView, registered in onResume
 * and removed in onPause, so updates arrive only while the fragment is resumed. The code needs a
 * CameraFragment as parent and an "isGoPro" argument. EventPickerDialog reports back through
 * onSelected, which fills the form, and onDismiss, which undoes the picker animation.
 */
package com.solletra.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.solletra.R;
import com.solletra.core.BetterToggleButton;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.core.network.NetworkChangeReceiver;
import com.solletra.schedule.EventPickerDialog;
import com.bumptech.glide.Glide;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import timber.log.Timber;

public class LiveCreationFragment extends Fragment implements EventPickerDialog.OnDismissListener {

    @BindView(R.id.btnPublish) public Button btnPublish;
    @BindView(R.id.actionCamera) ImageView actionCameraButton;
    @BindView(R.id.switch_camera) ImageButton switchCameraButton;
    @BindView(R.id.progressBar) MaterialProgressBar progressBar;
    @BindView(R.id.avatar) public ImageView avatar;
    @BindView(R.id.tags) public TagView tagGroup;
    @BindView(R.id.tagText) public AutoCompleteTextView tagTextView;
    @BindView(R.id.title) EditText titleText;
    @BindView(R.id.btnEvent) public Button btnEvent;
    @BindView(R.id.eventTitle) TextView eventTitleText;
    @BindView(R.id.location) BetterToggleButton locationToggleButton;

    /**
     * Built once in onCreateView; initReceiver registers it for seven actions.
     */
    private BroadcastReceiver  receiver;
    /**
     * Starts from the fragment argument and becomes true on GO_PRO_MODE; while true,
     * NETWORK_AVAILABLE no longer re-enables the buttons.
     */
    private boolean isGoPro;
    private boolean isGoProDisconnected;
    /**
     * Stays null until onSelected stores the chosen event; startEvent passes it to the parent as
     * it is.
     */
    private VideoItem eventItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_live_creation, container, false);
        ButterKnife.bind(this, view);
        // GoPro mode hides the phone-camera controls and shows the progress bar until
        // readyToStream or goProMode hides it.
        isGoPro = getArguments().getBoolean("isGoPro");
        if(isGoPro){
            switchCameraButton.setVisibility(View.GONE);
            actionCameraButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Removes the tag at the reported position from the same view.
        tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(final TagView view, final  Tag tag, final int position) {
                view.remove(position);
            }
        });
        tagTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // handled starts true, so editor actions other than DONE are consumed; DONE on
                // blank text returns false and leaves default handling to run. For "  news " a tag
                // "news" is added and the field is cleared.
                boolean handled = true;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(textView.getText().toString().trim().equals("")){
                        handled = false;
                    } else {
                        final Tag tag = new Tag(textView.getText().toString().trim());
                        tag.isDeletable = true;
                        // The same styling is used for event tags in onSelected, but those cannot
                        // be deleted.
                        tag.layoutColor = Color.argb(190, 255, 255, 255);
                        tag.tagTextColor = Color.rgb(38,38,38);
                        tag.deleteIndicatorColor = Color.rgb(38, 38, 38);
                        tagGroup.addTag(tag);
                        tagTextView.setText("");
                    }
                }
                return handled;
            }
        });

        UserData userData = new UserData(getActivity());
        User user = userData.getUser();
        Glide.with(getActivity())
                .load(user.getAvatar())
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(avatar);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.i(intent.getAction());
                // Unlisted actions fall through the switch and are ignored.
                switch (intent.getAction()){
                    case "FAILED_TO_STREAM":
                        failedToStream();
                        break;
                    case "READY_TO_STREAM":
                        readyToStream();
                        break;
                    case "GO_PRO_MODE":
                        goProMode();
                        break;
                    case "GO_PRO_UNAVAILABLE":
                        goProDisconnected();
                        break;
                    case "LOCATION_AVAILABLE":
                        locationAvailable();
                        break;
                    // Only the phone-camera path turns network recovery into readiness; in GoPro
                    // mode the buttons remain as the last handler left them.
                    case "NETWORK_AVAILABLE":
                        if(!isGoPro){
                            readyToStream();
                        }
                        break;
                    case "NETWORK_UNAVAILABLE":
                        failedToStream();
                        break;
                }
            }
        };
        // The toggle starts from the parent's current location state.
        locationToggleButton.setChecked(((CameraFragment)getParentFragment()).isLocationAvailable());

        return view;
    }

    @OnCheckedChanged(R.id.location)
    public void toggleLocation(){
        // Works only when isUserTriggered() is true; switching on without location reverts the
        // toggle and asks the parent for location, while switching off does nothing further.
        if(locationToggleButton.isUserTriggered()) {
            boolean available = ((CameraFragment) getParentFragment()).isLocationAvailable();
            if (locationToggleButton.isChecked()) {
                if (!available) {
                    locationToggleButton.setChecked(false);
                    ((CameraFragment) getParentFragment()).askForLocation();
                }
            }
            Timber.i("" + available);
        }
    }

    private void locationAvailable() {
        locationToggleButton.setChecked(true);
    }

    /**
     * Only in GoPro mode: dims the camera icon and disables both buttons with a "turning on"
     * label; goProMode later restores the icon's alpha.
     */
    private void goProDisconnected() {
        if(isGoPro){
            isGoProDisconnected = true;
            actionCameraButton.setAlpha(0.5f);
            btnPublish.setEnabled(false);
            btnEvent.setEnabled(false);
            btnPublish.setTextColor(Color.WHITE);
            btnEvent.setTextColor(Color.WHITE);
            btnPublish.setText(getString(R.string.streaming_goProTurningOn));
            btnEvent.setText(getString(R.string.streaming_goProTurningOn));
        }
    }

    /**
     * Locks the screen to portrait and shows the GoPro icon; being online only logs, while offline
     * disables both buttons with red text until readyToStream re-enables them.
     */
    private void goProMode() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionCameraButton.setAlpha(1f);

        switchCameraButton.setVisibility(View.GONE);
        isGoPro=true;
        actionCameraButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if(NetworkChangeReceiver.isOnline(getContext())){
            Timber.i("online");
        } else {
            btnPublish.setEnabled(false);
            btnEvent.setEnabled(false);
            btnEvent.setText("Cellular data not available");
            btnEvent.setTextColor(Color.RED);
            btnPublish.setText("Cellular data not available");
            btnPublish.setTextColor(Color.RED);
            Timber.w("disconnected");
        }
    }

    private void initReceiver(){
        // One filter per action, all pointing to the same receiver; the single unregisterReceiver
        // call in onPause removes every one of them.
        String[] actions = {
                "READY_TO_STREAM",
                "GO_PRO_UNAVAILABLE",
                "FAILED_TO_STREAM",
                "GO_PRO_MODE",
                "NETWORK_AVAILABLE",
                "NETWORK_UNAVAILABLE",
                "LOCATION_AVAILABLE",
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        for (String action : actions) {
            lbm.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Re-enables both buttons and resets their colour, but only btnPublish gets new text.
     */
    private void readyToStream() {
        btnPublish.setEnabled(true);
        btnEvent.setEnabled(true);
        btnPublish.setText(getString(R.string.streaming_start));
        progressBar.setVisibility(View.GONE);
        btnPublish.setTextColor(Color.WHITE);
        btnEvent.setTextColor(Color.WHITE);
    }

    /**
     * Both buttons stay disabled with red failure text until readyToStream runs.
     */
    private void failedToStream(){
        btnPublish.setEnabled(false);
        btnEvent.setEnabled(false);
        btnPublish.setTextColor(Color.RED);
        btnEvent.setTextColor(Color.RED);
        btnPublish.setText(getString(R.string.streaming_failed));
        btnEvent.setText(getString(R.string.streaming_failed));
    }

    /**
     * Registration here pairs with the removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        initReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Builds a new item from the typed tags, the title and the stored user hash; false marks it as
     * a normal, non-event stream.
     */
    @OnClick(R.id.btnPublish)
    public void startStreaming() {
        VideoItem item = new VideoItem();
        item.generateTags(tagGroup);
        item.setTitle(titleText.getText().toString());
        item.setIdHash(new UserData(getContext()).getHash());
        ((CameraFragment) getParentFragment()).startStream(item, false);
    }

    @OnClick(R.id.switch_camera)
    public void switchCamera(){
        ((CameraFragment)getParentFragment()).switchCamera();
    }

    /**
     * true marks an event stream, and the item is whatever onSelected last stored.
     */
    @OnClick(R.id.btnEvent)
    public void startEvent(){
        ((CameraFragment) getParentFragment()).startStream(eventItem, true);
    }

    @OnClick(R.id.pickEvent)
    public void pickEvent(){
        // The dialog reports back through onSelected and onDismiss on this fragment.
        EventPickerDialog dialog = new EventPickerDialog();
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), EventPickerDialog.class.getSimpleName());
        // Both buttons slide down by twice btnPublish's height, and the inputs fade out over 300
        // ms; onHideEventDialog returns them to translation 0 and alpha 1.
        btnPublish.animate().translationY(btnPublish.getHeight()*2).setDuration(300).start();
        btnEvent.animate().translationY(btnPublish.getHeight()*2).setDuration(300).start();
        titleText.animate().alpha(0f).setDuration(300).start();
        tagGroup.animate().alpha(0f).setDuration(300).start();
        tagTextView.animate().alpha(0f).setDuration(300).start();
    }

    private void onHideEventDialog(){
        btnPublish.animate().translationY(0).setDuration(300).start();
        btnEvent.animate().translationY(0).setDuration(300).start();
        titleText.animate().alpha(1f).setDuration(300).start();
        tagGroup.animate().alpha(1f).setDuration(300).start();
        tagTextView.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * The parent camera is torn down before the back press leaves the screen.
     */
    @OnClick(R.id.close)
    public void close(){
        ((CameraFragment)getParentFragment()).destroy();
        getActivity().onBackPressed();
    }

    /**
     * Moves the parent's pager to page 1.
     */
    @OnClick(R.id.tuneStreaming)
    public void tuneStreaming(){
        ((CameraFragment)getParentFragment()).pager.setCurrentItem(1);
    }

    @Override
    public void onDismiss(EventPickerDialog myDialogFragment) {
        onHideEventDialog();
    }

    /**
     * Fills and locks the title and shows the event title. The event's tags are added after any
     * tags already in the group.
     */
    @Override
    public void onSelected(VideoItem item) {
        eventItem = item;
        String[] tags = item.getTags();
        titleText.setText(item.getTitle());
        titleText.setEnabled(false);

        // Event tags get a "#" prefix and cannot be deleted: tags {"a", "b"} become "#a" and "#b".
        for(int i = 0; i < item.getTags().length; i++){
            final Tag tag = new Tag("#"+ tags[i]);
            tag.isDeletable = false;
            tag.layoutColor = Color.argb(190, 255, 255, 255);
            tag.tagTextColor = Color.rgb(38,38,38);
            tag.deleteIndicatorColor = Color.rgb(38, 38, 38);
            tagGroup.addTag(tag);
        }
        tagTextView.setVisibility(View.GONE);
        eventTitleText.setText(item.getTitle());

        btnPublish.setVisibility(View.GONE);
        btnEvent.setVisibility(View.VISIBLE);
        // Starts btnEvent two heights below its place, so the return to translation 0 in
        // onHideEventDialog slides it up.
        btnEvent.setTranslationY(btnEvent.getHeight()*2);
    }
}
