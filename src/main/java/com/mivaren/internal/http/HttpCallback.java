/*
 * Declares the single callback a request ends with. The headers map each header name to all its
 * values; HttpURLConnection puts the status line under a null key.
 */
package com.mivaren.internal.http;

import java.util.List;
import java.util.Map;

/**
 * Receives the answer to one NativeHttpClient request: the status code and message, the body and
 * the response headers. Called on the client's worker thread.
 */
public interface HttpCallback {
    void Call(int statusCode, String statusMessage, String response, Map<String, List<String>> headers);
}
