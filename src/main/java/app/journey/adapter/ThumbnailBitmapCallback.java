/*
 * Sets a loaded thumbnail bitmap on a journey card's image view when the load finishes, but only
 * if the card still shows the journey the load was started for.
 */
package app.journey.adapter;

import android.graphics.Bitmap;

import app.image.BitmapCallback;

public class ThumbnailBitmapCallback implements BitmapCallback {

    public final JourneyAdapter.JourneyViewHolder holder;
    public final String journeyId;

    public ThumbnailBitmapCallback(JourneyAdapter.JourneyViewHolder holder, String journeyId) {
        super();
        this.holder = holder;
        this.journeyId = journeyId;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Ignore results for a journey the holder no longer shows
        if (!holder.journey.id.equals(journeyId)) {
            return;
        }
        holder.imageView.setImageBitmap(bitmap);
    }
}
