package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import org.apache.http.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * Sends commands to a legacy camera (HERO3+ and older): an operation such as "camera/CM" with a
 * one byte value, as http://ip:port/camera/CM?p=%01.
 */
public class LegacyCameraCommandSender implements ICameraCommandSender {

    private static final String TAG = LegacyCameraCommandSender.class.getSimpleName();
    private static final int TIMEOUT_MS = 5000;
    /** Mode values of camera/CM, indexed by value. */
    private static final CameraModes[] MODES = {CameraModes.Video, CameraModes.Photo, CameraModes.Burst,
            CameraModes.TimeLapse, CameraModes.SelfTimer, CameraModes.Playback, CameraModes.Settings};

    private final String mIpAddress;
    private final int mPort;
    private final IHttpClient mHttpClient;

    public LegacyCameraCommandSender(Context context, String ipAddress, int port, IHttpClient httpClient) {
        mIpAddress = ipAddress;
        mPort = port;
        mHttpClient = httpClient;
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
        return command.execute(this);
    }

    @Override
    public boolean isCommandSupported(String commandKey) {
        return CommandConfig.getWifiSupportedCommands().contains(commandKey);
    }

    @Override
    public boolean isCommandAvailable(String commandKey) {
        return isCommandSupported(commandKey);
    }

    /**
     * Each command is a request of its own, so there is no connection to restart.
     */
    @Override
    public void restartCommandSender() {
        Log.d(TAG, "restartCommandSender: nothing held open for " + mIpAddress);
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish: nothing held open for " + mIpAddress);
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    /**
     * @return true if the camera answered with a 2xx status
     */
    public boolean sendCommand(String operation, int value) {
        String url = String.format(Locale.US, "%s/%s?p=%%%02x", baseUrl(), trimSlash(operation), value & 0xFF);
        Pair<byte[], Integer> response = get(url);
        return response != null && GPHttpUtil.isSuccess(response.second);
    }

    /**
     * @param path a path from the camera's root, e.g. "/gp/gpExec?p1=gpStream&c1=restart"
     */
    public boolean sendToBoss(String path) {
        try {
            mHttpClient.sendToBoss(baseUrl() + "/" + trimSlash(path), "", TIMEOUT_MS, TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "sendToBoss " + path + ": " + e);
            return false;
        }
    }

    /**
     * Asks the Wi-Fi module what it is (bacpac/cv).
     *
     * @return null when the camera gives no usable answer
     */
    public BackPack getBackPackInfo() throws SocketTimeoutException, ConnectTimeoutException {
        try {
            Pair<byte[], Integer> response = mHttpClient.sendGETHttpResponse(baseUrl() + "/bacpac/cv", TIMEOUT_MS);
            return GPHttpUtil.isSuccess(response.second) ? BackPack.parse(response.first) : null;
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            Log.w(TAG, "getBackPackInfo: " + e);
            return null;
        }
    }

    /**
     * The camera's status block (camera/se), read by UpdateStatusLegacy; null on failure.
     */
    public byte[] getCameraStatus() {
        Pair<byte[], Integer> response = get(baseUrl() + "/camera/se");
        return response != null && GPHttpUtil.isSuccess(response.second) ? response.first : null;
    }

    /**
     * @return the camera/CM value of the mode, or -1 if legacy cameras lack it
     */
    public int getModeValue(CameraModes mode) {
        for (int value = 0; value < MODES.length; value++) {
            if (MODES[value] == mode) {
                return value;
            }
        }
        return -1;
    }

    public CameraModes getMode(int modeValue) {
        return modeValue >= 0 && modeValue < MODES.length ? MODES[modeValue] : CameraModes.Unknown;
    }

    private Pair<byte[], Integer> get(String url) {
        try {
            return mHttpClient.sendGETHttpResponse(url, TIMEOUT_MS);
        } catch (Exception e) {
            Log.w(TAG, "GET " + url + ": " + e);
            return null;
        }
    }

    private String baseUrl() {
        return "http://" + mIpAddress + ":" + mPort;
    }

    private static String trimSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
