/*
 * Turns a camera's live preview on or off from an intent. Requests run one at a time on the
 * IntentService worker thread, and an optional ResultReceiver can be told when each one is done.
 */
package com.torterex.wsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;

public class PreviewService extends IntentService {

    public static final String TAG = PreviewService.class.getSimpleName();

    public PreviewService() {
        super("GoPro Preview Service");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            // When the op code is missing it defaults to -1, which matches no case, so nothing
            // runs and no reply is sent.
            int operation = intent.getIntExtra("extra_op_code", -1);
            ResultReceiver receiver = intent
                    .getParcelableExtra("result_receiver");
            String guid = intent.getStringExtra("extra_guid");

            // A missing or unknown guid gives no camera, and the request is dropped with no reply.
            GoProCamera camera = CameraCollection.getInstance().get(guid);

            if (camera != null) {
                switch (operation) {
                    // start preview, answered with result code 5
                    case 1: {
                        camera.getControlGateway().setPreviewEnabled(camera, true);
                        if (receiver != null) {
                            // Only the code is sent, with a null bundle. The reply follows the
                            // gateway call, whatever its outcome.
                            receiver.send(5, null);
                        }
                        break;
                    }
                    // stop preview, answered with result code 6
                    case 2: {
                        camera.getControlGateway().setPreviewEnabled(camera, false);
                        if (receiver != null) {
                            receiver.send(6, null);
                        }
                        break;
                    }
                }
            }
        }


    }

}
