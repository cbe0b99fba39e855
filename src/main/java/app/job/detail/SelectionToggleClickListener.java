/*
 * Toggles the visibility of a trip map's selection markers. The toggle view's selected state
 * records whether they are shown and flips on each click.
 */
package app.job.detail;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public class SelectionToggleClickListener implements View.OnClickListener {
    public final TripMapAdapter presenter;
    public final TripMapAdapter.TripMapHolder views;
    
    public SelectionToggleClickListener(final TripMapAdapter presenter, final TripMapAdapter.TripMapHolder views) {
        this.presenter = presenter;
        this.views = views;
    }
    
    @Override
    public void onClick(final View view) {
        // With no selection markers the click does nothing and the toggle keeps its state.
        if (this.views.selectionItems.isEmpty()) {
            return;
        }
        final boolean selected = !this.views.selectionToggle.isSelected();
        this.views.selectionToggle.setSelected(selected);
        for (Marker item : this.views.selectionItems) {
            item.setVisible(selected);
        }
    }
}
