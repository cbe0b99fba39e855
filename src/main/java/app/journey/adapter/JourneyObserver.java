/*
 * Stores each observed list as the card's alternative segments and redraws the route map so that
 * the new list is drawn.
 */
package app.journey.adapter;

import androidx.lifecycle.Observer;

import java.util.List;

public class JourneyObserver implements Observer<List> {

    public final JourneyAdapter.JourneyViewHolder holder;

    public JourneyObserver(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(List points) {
        holder.alternativeSegments = points;
        JourneyAdapter.JourneyViewHolder.loadRouteMap(holder);
    }
}
