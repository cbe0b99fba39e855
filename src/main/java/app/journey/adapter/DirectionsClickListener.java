/*
 * Opens directions for the journey in a card. The first stored point becomes the origin, the last
 * becomes the destination, and any points in between become pipe-separated waypoints of a Maps
 * directions URL. With no points stored, an error toast is shown instead.
 */
package app.journey.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.journey.store.JourneyPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class DirectionsClickListener implements View.OnClickListener {

    public final JourneyAdapter.JourneyViewHolder holder;

    public DirectionsClickListener(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Uri uri = null;
        List<JourneyPoint> points = holder.segments;
        if (points != null && points.size() >= 1) {
            int len = points.size();
            String origin = points.get(0).address;
            String destination = points.get(len - 1).address;
            // Every point between the first and the last becomes a waypoint
            StringBuilder wayPoints = new StringBuilder();
            // With four points A, B, C, D, the loop visits indexes 1 and 2 and builds "B|C"; no
            // separator follows the second-to-last point.
            for (int i = 1; i < points.size() - 1; i++) {
                wayPoints.append(points.get(i).address);
                if (i != points.size() - 2) {
                    wayPoints.append("|");
                }
            }
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("https://www.google.com/maps/dir/?api=1");
            try {
                // A single point yields only a destination, because the origin and destination
                // would be the same point.
                if (len > 1) {
                    uriBuilder.append("&origin=");
                    uriBuilder.append(URLEncoder.encode(origin, "UTF-8"));
                }
                uriBuilder.append("&destination=");
                uriBuilder.append(URLEncoder.encode(destination, "UTF-8"));
                if (len > 2) {
                    uriBuilder.append("&waypoints=");
                    uriBuilder.append(URLEncoder.encode(wayPoints.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignored) {
            }
            // Reached only when at least one point exists, so uri stays null exactly when there is
            // nothing to route.
            uri = Uri.parse(uriBuilder.toString());
        }
        if (uri != null) {
            app.util.AppUtils.openLink(context, uri);
        } else {
            app.util.AppUtils.showErrorToast(context);
        }
    }
}
