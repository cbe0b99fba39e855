/*
 * Fetches an image over HTTP on the calling thread and decodes it into a bitmap. It then reports
 * exactly one outcome to the callback through the host's runOnUiThread. ImageLoadTask is the
 * Runnable that runs load away from the UI thread.
 */
package app.job.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.activity.KeyboardHost;
import app.core.SessionStore;
import app.image.BitmapCallback;

/**
 * Loads an image from its address with the signed-in user's token, and hands the bitmap (or the
 * error) to the callback on the host's UI thread.
 */
public class ImageLoader {

    public final SessionStore session;
    public final BitmapCallback callback;
    public final KeyboardHost host;

    public ImageLoader(SessionStore session, BitmapCallback callback, KeyboardHost host) {
        this.session = session;
        this.callback = callback;
        this.host = host;
    }

    /**
     * Loads the image on the calling (background) thread.
     */
    public void load(String url) {
        Bitmap bitmap = null;
        String error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String token = session.getToken();
            // Without a token the request goes out with no Authorization header.
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Try-with-resources closes the stream before the finally block disconnects, whether
            // decoding succeeded or threw.
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
            // BitmapFactory returns null rather than throwing when the bytes cannot be decoded.
            if (bitmap == null) {
                error = "Not an image: " + url;
            }
        } catch (Exception e) {
            // Any failure lands here, including an HTTP error status, for which getInputStream
            // throws. String.valueOf turns a null message into the text "null".
            error = String.valueOf(e.getMessage());
        }
        // Final copies so the UI-thread Runnable can capture them. A non-null bitmap is delivered
        // even if an error was also recorded.
        final Bitmap result = bitmap;
        final String message = error;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onBitmapLoaded(result);
                } else {
                    callback.onError(message);
                }
            }
        });
    }
}
