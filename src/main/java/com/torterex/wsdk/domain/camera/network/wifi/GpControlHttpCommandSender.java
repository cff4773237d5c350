package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;

import com.torterex.common.GPHttpUtil;
import com.torterex.common.GPWifiUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends commands to a gpControl camera (HERO4 and later) over HTTP: command paths go under
 * http://ip/gp/gpControl, e.g. /command/shutter?p=1 or /setting/2/1.
 */
public class GpControlHttpCommandSender implements ICameraCommandSender {

    private static final String TAG = GpControlHttpCommandSender.class.getSimpleName();
    static final String GPCONTROL = "/gp/gpControl";
    private static final int TIMEOUT_MS = 5000;
    private static final int WOL_PORT = 9;

    private final String mIpAddress;
    private final String mMacAddress;
    private final IHttpClient mHttpClient;

    public GpControlHttpCommandSender(Context context, String ipAddress, String macAddress, IHttpClient httpClient) {
        mIpAddress = ipAddress;
        mMacAddress = macAddress;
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
     * @param path a command path under /gp/gpControl, e.g. "/command/system/sleep"
     * @return true if the camera answered with a 2xx status
     */
    public boolean sendCommand(String path) {
        try {
            return GPHttpUtil.isSuccess(fetch(path).getResponseCode());
        } catch (IOException e) {
            Log.w(TAG, "sendCommand " + path + ": " + e);
            return false;
        }
    }

    /**
     * Sends path?p=value, e.g. ("/command/mode", "1").
     */
    public boolean sendCommand(String path, String value) {
        return sendCommand(path + "?p=" + value);
    }

    /**
     * @param path a path from the camera's root, e.g. "/gp/gpControl/execute?p1=gpStream&c1=restart"
     */
    public boolean sendToBoss(String path) {
        try {
            mHttpClient.sendToBoss("http://" + mIpAddress + path, "", TIMEOUT_MS, TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "sendToBoss " + path + ": " + e);
            return false;
        }
    }

    /**
     * The camera's settings.json (its settings, commands and modes).
     */
    public HttpResponse<byte[]> fetchSettings() throws IOException {
        return fetch("");
    }

    /**
     * GETs a path under /gp/gpControl and returns the status code and the body.
     */
    public HttpResponse<byte[]> fetch(String path) throws IOException {
        return mHttpClient.send("http://" + mIpAddress + GPCONTROL + path, TIMEOUT_MS, TIMEOUT_MS,
                new IHttpResponseHandler<byte[]>() {
                    @Override
                    public byte[] handleResponse(int responseCode, InputStream body) throws IOException {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = body.read(buffer)) != -1) {
                            bytes.write(buffer, 0, count);
                        }
                        return bytes.toByteArray();
                    }
                });
    }

    /**
     * Wakes a sleeping camera: a Wake-on-LAN magic packet (6 x 0xFF, then the camera's Wi-Fi MAC
     * 16 times) sent by UDP to the camera's address.
     *
     * @throws IllegalArgumentException if the camera's MAC address is not known
     */
    public void sendWolPacket() throws IOException {
        String[] octets = GPWifiUtil.validateMac(mMacAddress);
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        for (int i = 6; i < packet.length; i++) {
            packet[i] = (byte) Integer.parseInt(octets[(i - 6) % 6], 16);
        }
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(mIpAddress), WOL_PORT));
        } finally {
            socket.close();
        }
    }
}
