/*
 * Sends HTTP GETs to the camera through one synchronized helper that reads each whole response
 * into memory and returns the body bytes with the status code. sendToBoss turns a failed status
 * into a StatusResponseException filled from that body. send hands the buffered body to the
 * caller's handler, and sendGETHttpResponse returns the raw pair. Because get locks the instance,
 * calls through the shared Instance wait for one another.
 */
package com.torterex.wsdk.domain.camera;

import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPHttpUtil;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.response.StatusResponseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET client for the camera. The camera serves one connection at a time, so requests made
 * through one instance run one after another.
 */
public class SingleConnectionHttpClient implements IHttpClient {

    private static final String TAG = SingleConnectionHttpClient.class.getSimpleName();

    /** The client shared by the SDK's senders and status updaters. */
    public static final SingleConnectionHttpClient Instance = new SingleConnectionHttpClient();

    @Override
    public void sendToBoss(String url, String extraLoggingInfo, int connectTimeout, int readTimeout)
            throws IOException, StatusResponseException {
        // The whole body is read and the connection is closed before the status is logged or
        // checked.
        Pair<byte[], Integer> response = get(url, connectTimeout, readTimeout);
        Log.d(TAG, "sendToBoss " + url + " " + extraLoggingInfo + ": " + response.second);
        // A rejected code raises the exception after the body has been read, so the exception can
        // be filled from the camera's answer.
        if (!GPHttpUtil.isSuccess(response.second)) {
            // the camera answers a refused command with {"status": n}
            throw new StatusResponseException(response.second).fill(new String(response.first, "UTF-8"));
        }
    }

    @Override
    public <T> HttpResponse<T> send(String url, int connectTimeout, int readTimeout,
                                    IHttpResponseHandler<T> responseHandler) throws IOException {
        Pair<byte[], Integer> response = get(url, connectTimeout, readTimeout);
        // The handler reads from the in-memory copy after the connection is closed. An absent body
        // arrives as an empty stream, never null.
        T body = responseHandler.handleResponse(response.second, new ByteArrayInputStream(response.first));
        return new HttpResponse<>(response.second, body);
    }

    @Override
    public Pair<byte[], Integer> sendGETHttpResponse(String url, int timeoutMillis) throws Exception {
        // The single timeout is used both for connecting and for reading.
        return get(url, timeoutMillis, timeoutMillis);
    }

    /**
     * @return the whole body (the error body for a failed status) and the status code
     */
    private synchronized Pair<byte[], Integer> get(String url, int connectTimeout, int readTimeout) throws IOException {
        // A new connection is opened on every call; the synchronized method keeps a second request
        // from starting until this one is disconnected.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // With caching off, every GET reaches the camera instead of being served a stored answer.
        connection.setUseCaches(false);
        InputStream in = null;
        try {
            // getResponseCode sends the request and blocks under the timeouts. For codes of 400
            // and up, getInputStream would throw, so the error stream is read instead.
            int code = connection.getResponseCode();
            in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can be null when the camera sends no error body. A 404 with no body
            // then yields (empty array, 404).
            if (in != null) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            return new Pair<>(body.toByteArray(), code);
        } finally {
            // This runs even when reading throws, so the stream is closed and the connection
            // released on every path.
            GPStreamUtil.closeQuietly(in);
            connection.disconnect();
        }
    }
}
