/*
 * Tracks whether a wired or Bluetooth SCO headset is in use and shows either a headset icon or an
 * echo-cancellation icon with a tooltip. The starting state is read from AudioManager in the
 * constructor; ACTION_HEADSET_PLUG broadcasts received between register() and unregister() then
 * update it. manage() and unmanage() set whether a guest is present, and every change passes
 * through updateManageState. That method calls the listener's onPlugged, or its onUnplugged, whose
 * boolean result decides whether echo cancellation counts as enabled, so setListener must run
 * before any state update.
 */
package com.solletra.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solletra.R;

import it.sephiroth.android.library.tooltip.Tooltip;

import timber.log.Timber;

public class HeadsetHelper {
    private final Context context;
    private MusicIntentReceiver headsetReceiver;
    private Tooltip.TooltipView hint;
    ImageView aecImage;
    ImageView headset;
    private boolean headsetPlugged;
    private OnHeadsetChangeStateListener listener;

    /**
     * onUnplugged returns whether echo cancellation could be turned on; that result is kept in
     * aecEnabled.
     */
    interface OnHeadsetChangeStateListener{
        boolean onUnplugged();
        void onPlugged();
    }

    public void setListener(OnHeadsetChangeStateListener listener) {
        this.listener = listener;
    }

    /**
     * True between manage() and unmanage(); while false, neither icon is shown in the unplugged
     * path and the headset icon is hidden in the plugged path.
     */
    private boolean guestHere;
    /**
     * Last value returned by onUnplugged; it selects the tooltip text and style in aecHint.
     */
    private boolean aecEnabled;

    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(
                    android.content.Intent.ACTION_HEADSET_PLUG)) {
                // The platform sends 0 for unplugged and 1 for plugged; -1 stands for an absent
                // extra and lands in the default branch, which only logs and leaves headsetPlugged
                // unchanged.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        headsetPlugged = false;
                        updateManageState();
                        break;
                    case 1:
                        headsetPlugged = true;
                        updateManageState();
                        break;
                    default:
                        Timber.e("I have no idea what the headset state is");
                }
            }
        }
    }

    public HeadsetHelper(Context context, ImageView aec, ImageView headset){
        this.context = context;
        headsetReceiver = new MusicIntentReceiver();
        aecImage = aec;
        this.headset = headset;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth SCO counts toward the starting state, but afterwards only wired-plug
        // broadcasts change it, because the receiver filters on ACTION_HEADSET_PLUG alone.
        headsetPlugged = am.isWiredHeadsetOn() || am.isBluetoothScoOn();
        // Tapping the echo-cancellation icon shows its tooltip again.
        aecImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aecHint();
            }
        });
    }

    public void manage(){
        guestHere = true;
        updateManageState();
    }

    private void updateManageState(){
        if(headsetPlugged){
            onHeadsetPlugged();
        } else {
            onHeadsetUnplugged();
        }
    }

    public void unmanage(){
        guestHere = false;
        updateManageState();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered;
     * catching it lets this run whether or not register() was called.
     */
    public void unregister() {
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException e){
            // receiver was not registered
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, filter);
    }


    /**
     * With a guest present, asks the listener to turn on echo cancellation and shows the icon when
     * that succeeds; without a guest, hides the icon and any tooltip.
     */
    private void onHeadsetUnplugged() {
        headset.setVisibility(View.GONE);
        if(guestHere){
            if(headsetPlugged){
                aecImage.setVisibility(View.VISIBLE);
                aecHint();
            } else {
                // The result is stored before aecHint runs, so the tooltip shows the matching
                // text; on failure the error tooltip and a short toast appear, and the icon keeps
                // its current visibility.
                aecEnabled = listener.onUnplugged();
                if(aecEnabled){
                    aecImage.setVisibility(View.VISIBLE);
                    aecHint();
                } else {
                    aecHint();
                    Toast.makeText(context, "Echo cancellation not available", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            aecImage.setVisibility(View.GONE);
            if(hint!=null) {
                hint.hide();
            }
        }
    }

    /**
     * Hides any earlier tooltip first, so only one exists at a time.
     */
    private void aecHint(){
        if(hint!=null) {
            hint.hide();
        }
        int styleId;
        String text;
        if(aecEnabled) {
            text = context.getString(R.string.aecHint);
            styleId = R.style.ToolTipLayoutDefaultStyle;
        } else {
            styleId = R.style.ToolTipLayoutErrorStyle;
            text = context.getString(R.string.hintEchoError);
        }
        // Tooltip id 101, anchored to the left of the icon; it closes on a touch inside or outside
        // or after 3000 ms, activates after 300 ms, shows after 100 ms and is at most 500 wide.
        hint = Tooltip.make(this.context,
                new Tooltip.Builder(101)
                        .anchor(aecImage, Tooltip.Gravity.LEFT)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(300)
                        .showDelay(100)
                        .withStyleId(styleId)
                        .text(text)
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(false).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        );

        hint.show();
    }

    /**
     * The listener's onPlugged runs whether or not a guest is present; only the headset icon's
     * visibility depends on guestHere.
     */
    private void onHeadsetPlugged() {
        listener.onPlugged();
        aecImage.setVisibility(View.GONE);
        if(hint!=null) {
            hint.hide();
        }
        headset.setVisibility(guestHere ? View.VISIBLE : View.GONE);

    }
}
