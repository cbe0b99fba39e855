/*
 * Runs once after a card's map image is laid out: it unregisters itself, saves the measured width
 * and height in the adapter's shared static fields, and then draws the route map at that size.
 */
package app.journey.adapter;

import android.view.ViewTreeObserver;

public class MapSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final JourneyAdapter.JourneyViewHolder holder;

    public MapSizeListener(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        JourneyAdapter.mapWidth = holder.imageView.getWidth();
        JourneyAdapter.mapHeight = holder.imageView.getHeight();

        JourneyAdapter.JourneyViewHolder.loadRouteMap(holder);
    }
}
