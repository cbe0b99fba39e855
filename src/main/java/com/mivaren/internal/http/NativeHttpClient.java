/*
 * Sends HTTP POST requests on a shared, lazily created default client. Post queues Send on a
 * cached pool of daemon threads and returns at once. Send appends the encoded query to the URL,
 * sets timeouts and headers, and streams the body with a fixed length. It then reads the body from
 * the input stream, or from the error stream for codes of 400 and above. The connection is closed
 * before the callback runs, outside the try, so each request calls back exactly once.
 */
package com.mivaren.internal.http;

import android.content.Context;

import com.mivaren.apis.util.TLDiag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the SDK over HttpURLConnection. Requests run on worker threads, never on the
 * caller's, and every request ends in exactly one HttpCallback call; a request that never got an
 * answer reports status -1 with the error as message and an empty body.
 */
public final class NativeHttpClient {
    private static final String LOG_AREA = "NativeHttpClient";
    /**
     * Used for both the connect and the read timeout. A slow server may therefore take 30 s to
     * connect and then up to 30 s between reads.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    public static final byte[] EMPTY_BODY = new byte[0];
    public static final Map<String, String> NO_PARAMS = Collections.emptyMap();

    private static NativeHttpClient defaultClient;

    private final Context context;
    /**
     * The pool starts a thread for each concurrent request and reuses idle ones. The daemon flag
     * means pending requests do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, LOG_AREA);
        thread.setDaemon(true);
        return thread;
    });

    private NativeHttpClient(Context context) {
        this.context = context;
    }

    /**
     * Creates the default client on first use; later calls keep it.
     */
    public static synchronized void InitDefaultHttpClient(Context context) {
        if (defaultClient == null) {
            defaultClient = new NativeHttpClient(context.getApplicationContext());
        }
    }

    /**
     * The client made by InitDefaultHttpClient, or null before it.
     */
    public static synchronized NativeHttpClient DefaultHttpClient() {
        return defaultClient;
    }

    public Context requireContext() {
        if (context == null) {
            throw new IllegalStateException("NativeHttpClient has no context");
        }
        return context;
    }

    /**
     * Sends body with the given headers to url, the params added as a query string.
     */
    public void Post(String url, Map<String, String> params, Map<String, String> headers, byte[] body, HttpCallback callback) {
        // Returns before the request starts, so the callback always runs on a pool thread.
        executor.execute(() -> Send("POST", url, params, headers, body, callback));
    }

    private static void Send(String method, String url, Map<String, String> params, Map<String, String> headers,
                             byte[] body, HttpCallback callback) {
        HttpURLConnection connection = null;
        int statusCode;
        String statusMessage;
        String response;
        Map<String, List<String>> responseHeaders;
        try {
            // A null parameter value makes URLEncoder throw inside Query; that exception is caught
            // below and reported as status -1.
            connection = (HttpURLConnection) new URL(url + Query(params)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // headers must be non-null, or the NullPointerException is reported as a failed
            // request; entries with null values are skipped.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // getOutputStream needs doOutput and opens the connection, so the method, timeouts and
            // headers must all be set before it.
            connection.setDoOutput(true);
            // Sets Content-Length to body.length and streams the body without buffering; writing a
            // different number of bytes fails with IOException. An empty body sends Content-Length
            // 0.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            statusCode = connection.getResponseCode();
            statusMessage = connection.getResponseMessage();
            // getInputStream throws for codes of 400 and above, so the error body is read from the
            // error stream instead; that stream may be null, which Read turns into "".
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = Read(in);
            responseHeaders = connection.getHeaderFields();
        } catch (IOException | RuntimeException ex) {
            TLDiag.w(LOG_AREA, method + " " + url + " failed: " + ex);
            statusCode = -1;
            statusMessage = ex.toString();
            response = "";
            responseHeaders = Collections.emptyMap();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A callback that throws is not caught here, so it cannot trigger a second callback.
        callback.Call(statusCode, statusMessage, response, responseHeaders);
    }

    private static String Query(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Keys and values are form-encoded; for example {"a": "1 2"} gives "?a=1+2", and each
            // further pair is joined with '&'.
            sb.append(sb.length() == 0 ? '?' : '&')
              .append(URLEncoder.encode(param.getKey(), "UTF-8"))
              .append('=')
              .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String Read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded as UTF-8, whatever charset the response declares; the try
            // block closes the stream.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
