package app.job.detail;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public class MarkerToggleClickListener implements View.OnClickListener {
    public final TripMapAdapter presenter;
    public final TripMapAdapter.TripMapHolder views;
    
    public MarkerToggleClickListener(final TripMapAdapter presenter, final TripMapAdapter.TripMapHolder views) {
        this.presenter = presenter;
        this.views = views;
    }
    
    @Override
    public void onClick(final View view) {
        // With no markers the toggle state is left unchanged.
        if (this.views.markerItems.isEmpty()) {
            return;
        }
        // The new state is the inverse of the button's, so the button, items and shapes stay in
        // step.
        final boolean selected = !this.views.markerToggle.isSelected();
        this.views.markerToggle.setSelected(selected);
        for (c.e.a.c.h.h.d_2 item : this.views.markerItems) {
            item.a(selected);
        }
        for (c.e.a.c.h.h.g_2 shape : this.views.markerShapes) {
            try {
                shape.a.setVisible(selected);
            } catch (RemoteException e) {
                // Wrapped as unchecked because onClick cannot throw RemoteException.
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
