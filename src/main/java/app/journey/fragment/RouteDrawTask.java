/*
 * Draws the first computed route on the journey fragment's map and fills in the route summary. It
 * checks in turn that the request is still the current one, that routes exist, and that the first
 * route has at least two points. Any failure after the request check hides the route and shows an
 * error toast.
 */
package app.journey.fragment;

import android.view.View;

import app.fleet.DistanceFormatter;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.PolylineOptions;
import com.mivaren.apis.objects.TLPoint;
import com.mivaren.apis.objects.TLRoute;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.List;

public class RouteDrawTask implements Runnable {

    public final JourneyFragment.RouteCallback owner;
    public final ArrayList routes;

    public RouteDrawTask(JourneyFragment.RouteCallback owner, ArrayList routes) {
        this.owner = owner;
        this.routes = routes;
    }

    @Override
    public void run() {
        // Drop results of a route request that has since been replaced
        if (owner.requestId != owner.fragment.routeInfo.requestId) {
            return;
        }
        if (routes.isEmpty()) {
            owner.fragment.showRoute(false);
            app.util.AppUtils.showErrorToast(owner.fragment.getContext());
            return;
        }

        // Only the first route is used; any other routes in the list are ignored.
        TLRoute route = (TLRoute) routes.get(0);
        List<TLPoint> points = route.MapPoints();
        if (points == null || points.size() < 2) {
            owner.fragment.showRoute(false);
            app.util.AppUtils.showErrorToast(owner.fragment.getContext());
            return;
        }

        JourneyFragment fragment = owner.fragment;

        PolylineOptions options = new PolylineOptions();
        options.addAll(app.util.AppUtils.toLatLngs(points));
        options.width(10.0F);
        options.color(ContextCompat.getColor(fragment.getContext(), R.color.blue_2));
        // A 10-pixel-wide blue polyline is added to the map; earlier polylines are not removed
        // here.
        fragment.map.addPolyline(options);

        fragment.routeInfo.distance = route.DistanceMeters();
        fragment.routeInfo.duration = route.Duration();
        // Stops and points are appended to routeInfo's lists rather than replacing them, taking
        // the fragment's addresses as they stand at drawing time.
        fragment.routeInfo.stops.addAll(fragment.addresses);
        fragment.routeInfo.points.addAll(points);

        String distanceText = DistanceFormatter.formatDistance(fragment.getContext(), route.DistanceMeters(), 1);
        String durationText = app.util.AppUtils.formatDuration(fragment.getContext(), route.Duration());

        fragment.distanceView.setVisibility(View.VISIBLE);
        fragment.distanceView.setText(distanceText);
        fragment.durationView.setVisibility(View.VISIBLE);
        fragment.durationView.setText("(" + durationText + ")");
        fragment.routeSummaryView.setVisibility(View.VISIBLE);
        // The summary views become visible and the loading view is hidden only when a route was
        // drawn.
        fragment.loadingView.setVisibility(View.GONE);
    }
}
