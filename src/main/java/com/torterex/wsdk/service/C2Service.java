package com.torterex.wsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.control.GpControlGateway;
import com.torterex.wsdk.domain.camera.operation.setting.ChangeSettingCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Runs camera commands from intents one at a time on the IntentService worker thread. Every
 * handled request is answered with a local "com.torterex.wsdk.action.c2.RESULT" broadcast carrying
 * code 1 (ok), 2 (invalid argument) or 3 (failed).
 */
public class C2Service extends IntentService {

    public static final String TAG = C2Service.class.getSimpleName();

    /**
     * Requests redelivery of the intent if the process dies before the
     * request has finished.
     */
    public C2Service() {
        super("C2 Service");
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent notify = new Intent("com.torterex.wsdk.action.c2.RESULT");
        // The request extras are echoed back so receivers can match a result to its request.
        notify.putExtra("response_request_intent", intent.getExtras());

        String guid = intent.getStringExtra("camera_guid");
        GoProCamera camera = CameraCollection.getInstance().get(guid);
        // Built before the null check, so camera may still be null here.
        CameraFacade facade = new CameraFacade(this, camera);

        /*
         * Quits the operation if the camera was not found
         */
        if (camera == null) {

            // A missing guid throws instead of broadcasting. An unknown but non-null guid is
            // reported as code 3.
            if (guid == null) {
                throw new IllegalArgumentException("You need to pass a camera guid to the C2 service");
            }

            // 3: failed
            notify.putExtra("response_result", 3);

            notify.putExtra("response_result_message",
                    "CameraCollection does not contain a camera with guid: " + guid);

            broadcaster.sendBroadcast(notify);
            return;
        }

        GpControlGateway controlGateway = camera.getControlGateway();
        CameraCommandResult<Void> result = CameraCommandResult.FAIL;
        // A missing or unknown op code matches no case, leaves result as FAIL and is reported as
        // code 3.
        switch (intent.getIntExtra("op_code", -1)) {

            // change setting
            case 1: {
                String key = intent.getStringExtra("command_string");
                if (TextUtils.isEmpty(key)) {
                    // 2: invalid argument
                    notify.putExtra("response_result", 2);
                    broadcaster.sendBroadcast(notify);
                    return;
                }

                // The -1 default makes a missing value indistinguishable from a negative one; both
                // are rejected with code 2.
                int value = intent.getIntExtra("command_value_int", -1);
                if (value < 0) {
                    notify.putExtra("response_result", 2);
                    broadcaster.sendBroadcast(notify);
                    return;
                }

                // When controls are unavailable, result stays FAIL and the request ends as code 3.
                if (facade.isControlsAvailable()) {
                    result = camera.process(new ChangeSettingCommand(new SettingOption(key, value, key)));
                } else {
                    notify.putExtra("response_result_message", "Camera unable to change settings right now. Check CameraFacade#isControlsAvailable before sending command.");
                }
                break;
            }

            // toggle shutter
            case 2: {
                // Toggles based on the cached shutter state, not on a fresh query.
                boolean turnOn = !camera.isShutterOn();
                Log.d(TAG, "Sent shutter: " + (turnOn ? "on" : "off"));
                result = controlGateway.setShutter(turnOn);
                break;
            }

            // change to the given mode
            case 4: {
                // getSerializableExtra returns null when the extra is absent, and that null is
                // passed on as is.
                CameraModes mode = (CameraModes) intent.getSerializableExtra("mode_enum");
                result = controlGateway.changeCameraMode(mode);
                break;
            }

            // change to the next mode
            case 3: {
                Log.d(TAG, "Sent mode");
                CameraModes mode = getNextMode(camera.getMode());
                result = controlGateway.changeCameraMode(mode);
                break;
            }

            // change to the given mode group
            case 5: {
                CameraModes.ModeGroup group = (CameraModes.ModeGroup) intent.getSerializableExtra("mode_group_enum");
                result = controlGateway.changeCameraModeGroup(group);
                break;
            }

            // set power
            case 6: {
                // getBooleanExtra cannot tell a missing extra from one equal to the default, so
                // presence is checked first.
                if (!intent.getExtras().containsKey("command_value_bool")) {
                    throw new IllegalArgumentException("Set Power command requires a boolean value extra: EXTRA_OPERATION_VALUE_BOOL");
                }
                boolean powerOn = intent.getBooleanExtra("command_value_bool", true);
                result = controlGateway.sendPower(powerOn);
                Log.d(TAG, "set power - " + powerOn + ", result - " + result.isSuccess());
                break;
            }
            // set camera locate
            case 7: {
                // A missing extra turns locate off.
                boolean turnOn = intent.getBooleanExtra("command_value_bool", false);
                result = camera.getSetupGateway().setLocate(turnOn);
                break;
            }
        }

        boolean success = result.isSuccess();
        if (!success) {
            notify.putExtra("response_result_message", result.getErrorMessage());
        }
        // 1: ok, 3: failed
        int resultCode = success ? 1 : 3;
        notify.putExtra("response_result", resultCode);
        Log.d(TAG, "command result: " + success);
        broadcaster.sendBroadcast(notify);

        /*
         * Retrieve the result receiver extra from intent. If found send
         * the result code and the request extras to it.
         */
        if (intent.hasExtra("result_receiver")) {
            Parcelable parcel = intent.getParcelableExtra("result_receiver");

            if (parcel instanceof ResultReceiver) {
                ResultReceiver result_receiver = (ResultReceiver) parcel;
                result_receiver.send(resultCode, intent.getExtras());
            } else {
                throw new IllegalArgumentException("Expecting type " +
                        ResultReceiver.class.getSimpleName() + " for extra: EXTRA_RESULT_RECEIVER");
            }
        }
    }

    /**
     * Determines the next mode following the <code>mode</code> given in the
     * parameter.
     *
     * @param mode the current mode of the camera
     * @return If the <code>mode</code> is {@link CameraModes#Video}, the
     * function will return {@link CameraModes#Photo}. If the <code>mode</code>
     * is {@link CameraModes#Photo}, the function will return
     * {@link CameraModes#Burst}. If the <code>mode</code> is
     * {@link CameraModes#Burst}, the function will return
     * {@link CameraModes#TimeLapse}. If the <code>mode</code> is anything
     * else, the function will return {@link CameraModes#Video}
     */
    private CameraModes getNextMode(CameraModes mode) {
        // Cycles Video, Photo, Burst, TimeLapse, then back to Video; any other mode also maps to
        // Video. A null mode throws NullPointerException from the switch.
        CameraModes nextMode;
        switch (mode) {
            case Video:
                nextMode = CameraModes.Photo;
                break;
            case Photo:
                nextMode = CameraModes.Burst;
                break;
            case Burst:
                nextMode = CameraModes.TimeLapse;
                break;
            default:
                nextMode = CameraModes.Video;
        }
        return nextMode;
    }

}
