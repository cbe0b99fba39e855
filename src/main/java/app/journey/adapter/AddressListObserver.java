/*
 * Keeps a journey card in step with its observed list of points: the nested stop list gets the new
 * points, the holder stores them, and the route map is redrawn.
 */
package app.journey.adapter;

import android.view.View;

import app.journey.store.JourneyPoint;

import androidx.lifecycle.Observer;

import java.util.List;

public class AddressListObserver implements Observer<List<JourneyPoint>> {

    public final JourneyAdapter.JourneyViewHolder holder;

    public AddressListObserver(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(List<JourneyPoint> points) {
        JourneyStopAdapter adapter =
                (JourneyStopAdapter) holder.routesView.getAdapter();
        if (adapter != null) {
            adapter.submitList(points);
            // Stored so that the directions button later reads the same points.
            holder.segments = points;
            // Distance and duration appear only when there are at least two points.
            if (points.size() > 1) {
                holder.distanceView.setVisibility(View.VISIBLE);
                holder.durationView.setVisibility(View.VISIBLE);
            }
            JourneyAdapter.JourneyViewHolder.loadRouteMap(holder);
        }
    }
}
