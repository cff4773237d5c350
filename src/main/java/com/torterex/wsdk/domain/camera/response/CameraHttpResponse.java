/*
 * Pairs an HTTP status code with the raw response body; the shared FAIL and TIMEOUT instances
 * carry codes 0 and -1 with empty bodies.
 */
package com.torterex.wsdk.domain.camera.response;

public class CameraHttpResponse {
    public static final CameraHttpResponse FAIL = new CameraHttpResponse(0, new byte[0]);
    public static final CameraHttpResponse TIMEOUT = new CameraHttpResponse(-1, new byte[0]);
    private final int mStatusCode;
    private final byte[] mResponse;

    public CameraHttpResponse(int statusCode, byte[] response) {
        mStatusCode = statusCode;
        mResponse = response;
    }

    public boolean isSuccess() {
        // Integer division maps 200 through 299 to 2, so 204 succeeds while 0, -1 and 302 do not.
        return mStatusCode / 100 == 2;
    }

    public byte[] getResponse() {
        return mResponse;
    }
}
