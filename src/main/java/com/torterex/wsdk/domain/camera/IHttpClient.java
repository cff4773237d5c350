package com.torterex.wsdk.domain.camera;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.response.StatusResponseException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Transport to the camera over HTTP. Callers choose the timeouts on each call.
 */
public interface IHttpClient {
    /**
     * Sends the given arguments to the Camera's BOSS over HTTP
     *
     * @throws StatusResponseException when the camera responds with an error status
     * @throws IOException  If communication with the camera fails
     */
    void sendToBoss(String arguments, String extraLoggingInfo, int connectTimeout, int readTimeout) throws IOException, StatusResponseException;

    <T> HttpResponse<T> send(final String url, int connnectTimeout, int readTimeout, IHttpResponseHandler<T> responseHandler) throws IOException;

    /**
     * Sends a HTTP GET request to the given URL and returns the results as an array of bytes.
     *
     * @param subUrl -  address to send command
     * @return Pair of (byte[] responseBytes, int responseCode)
     * @throws ConnectTimeoutException
     * @throws SocketTimeoutException
     * @throws Exception
     */
    Pair<byte[], Integer> sendGETHttpResponse(String subUrl, int timeoutMillis) throws ConnectTimeoutException, SocketTimeoutException, Exception;
}
