/*
 * Pairs an HTTP response code with a typed body; the shared FAIL instance has code -1 and a null
 * body.
 */
package com.torterex.wsdk.domain.camera;

public class HttpResponse<T> {
    public static HttpResponse FAIL = new HttpResponse<>(-1, null);

    private final int mResponseCode;
    private final T mBody;

    public HttpResponse(int responseCode, T body) {
        mResponseCode = responseCode;
        mBody = body;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public T getBody() {
        return mBody;
    }
}
