/*
 * Toggles the visibility of a trip map's marker layer, both its markers and its polylines, from
 * one toggle view. The toggle's selected state records whether the layer is shown.
 */
package app.job.detail;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MarkerToggleClickListener implements View.OnClickListener {
    public final TripMapAdapter presenter;
    public final TripMapAdapter.TripMapHolder views;
    
    public MarkerToggleClickListener(final TripMapAdapter presenter, final TripMapAdapter.TripMapHolder views) {
        this.presenter = presenter;
        this.views = views;
    }
    
    @Override
    public void onClick(final View view) {
        // With no markers the click does nothing and the toggle keeps its state, even if polylines
        // exist.
        if (this.views.markerItems.isEmpty()) {
            return;
        }
        final boolean selected = !this.views.markerToggle.isSelected();
        this.views.markerToggle.setSelected(selected);
        for (Marker item : this.views.markerItems) {
            item.setVisible(selected);
        }
        for (Polyline shape : this.views.markerShapes) {
            shape.setVisible(selected);
        }
    }
}
