/*
 * Checks whether the camera at a given IP address answers a backpack-info request on port 80, and
 * reports the result through a callback. The public method runs the check on a new background
 * thread, so the callback fires off the caller's thread. The retry loop makes up to eight attempts
 * before giving up.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;

import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;

import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.http.conn.ConnectTimeoutException;

public class DefaultWifiConnectionCheck implements IWifiConnectionCheck {
	
	private static final String TAG = DefaultWifiConnectionCheck.class.getSimpleName();
	private final Context mContext;
	private final String mIpAddress;

	public DefaultWifiConnectionCheck(Context context, String ipAddress) {
		mContext = context;
		mIpAddress = ipAddress;
	}

	@Override
	public void checkWifiConnection(final IWifiConnectionCheckCallback callback) {
        // The callback runs on the executor's worker thread, not the caller's.
        FutureTask<Void> checkWifiTask = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                boolean connectionOk = checkWifiConnection();
                callback.onConnectionCheckResult(connectionOk);
                return null;
            }
        });
        ExecutorService exService = Executors.newSingleThreadExecutor();
        exService.execute(checkWifiTask);
        // shutdown() still lets the already-queued task run to completion, then lets the thread
        // end, so each check uses a short-lived thread.
        exService.shutdown();
	}

    private boolean checkWifiConnection() {
        Log.d(TAG, "checkWifiConnection: " + mIpAddress + ", " + 80);
        LegacyCameraCommandSender legacySender = new LegacyCameraCommandSender(mContext, mIpAddress,
                80, SingleConnectionHttpClient.Instance);
        BackPack bacpacCV = null;
        try {
            // With the EMPTY handler, timeouts only trigger retries. A CameraUnresponsiveException
            // or any other throwable is caught below and turns into a false result.
            bacpacCV = tryGetBackPackInfo(legacySender, ITimeoutHandler.EMPTY);
        } catch (Throwable t) {
            Log.w(TAG, "checkWifiConnection: error", t);
        }
        return bacpacCV != null;
    }

    BackPack tryGetBackPackInfo(LegacyCameraCommandSender legacySender, ITimeoutHandler timeoutHandler)
            throws ApScanResult.CameraUnresponsiveException {
        final int retriesToGetBacPac = 8;
        int retries = 0;
        BackPack bacpacCV = null;
        while (true) {
            try {
                // The check runs before each call, so getBackPackInfo is tried for retries values
                // 0 to 7, which is eight calls. If the eighth returns null, the ninth pass sees 8
                // >= 8 and returns null.
                if (retries++ >= retriesToGetBacPac) {
                    return bacpacCV;
                }
                bacpacCV = legacySender.getBackPackInfo();
                if (bacpacCV != null) {
                    Log.d(TAG, "model number bacpac/cv: " + bacpacCV.getModel());
                    return bacpacCV;
                }
                com.torterex.common.Log.d(TAG, "bacpac/cv null");
                // The one-second pause happens only after a null reply; timed-out attempts retry
                // immediately.
                Thread.sleep(1000);
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                Log.d(TAG, "bacpac/cv timeout, retry power wol");
                timeoutHandler.onTimeout();
                // The loop throws only when the last allowed attempt itself timed out.
                if (retries >= retriesToGetBacPac) {
                    throw new ApScanResult.CameraUnresponsiveException(
                            "Camera unresponsive, couldn't determine camera model: " +
                                    "repeated timeouts trying to get bacpac/cv");
                }
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * Hook invoked on every connect or socket timeout before the next attempt.
     */
    interface ITimeoutHandler {
        ITimeoutHandler EMPTY  = new ITimeoutHandler() {
            @Override
            public void onTimeout() {}
        };

        void onTimeout();
    }
}
