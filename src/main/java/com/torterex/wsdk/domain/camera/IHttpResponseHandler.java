package com.torterex.wsdk.domain.camera;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the body of an HTTP response into a value (see IHttpClient#send).
 */
public interface IHttpResponseHandler<T> {

    /**
     * @param responseCode the HTTP status code
     * @param body the response body; never null, possibly empty
     */
    T handleResponse(int responseCode, InputStream body) throws IOException;
}
