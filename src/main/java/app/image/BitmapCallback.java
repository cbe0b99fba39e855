package app.image;

import android.graphics.Bitmap;

/**
 * Receives a loaded image, or why it could not be loaded.
 */
public interface BitmapCallback {

    /**
     * Gets the image; implementers that ignore failures need not override onError.
     */
    void onBitmapLoaded(Bitmap bitmap);

    default void onError(String message) {
    }
}
