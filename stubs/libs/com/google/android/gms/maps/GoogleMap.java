package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap, which no registry serves. A plain renderer: it keeps the
 * lines and markers added to it and draws them on a white ground, scaled into the camera's bounds
 * (or, before any camera move, into the bounds of what it holds); no tiles.
 */
public final class GoogleMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
        return new Polyline(options);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
        return new Marker(options.getPosition());
    }

    public void clear() {
        polylines.clear();
        markers.clear();
        view.invalidate();
    }

    /**
     * The update is kept even before the view has a size, where the library throws
     * IllegalStateException for newLatLngBounds on a map of size zero.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    /**
     * Draws the map at the view's size and hands the picture to the callback on the main thread;
     * null when the view has no size yet.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        Bitmap bitmap = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), view.getWidth(), view.getHeight());
        }
        final Bitmap snapshot = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(snapshot);
            }
        });
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.WHITE);
        LatLngBounds bounds;
        int padding = 0;
        if (camera != null) {
            bounds = camera.bounds;
            padding = camera.padding;
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            int count = 0;
            for (PolylineOptions line : polylines) {
                for (LatLng point : line.getPoints()) {
                    builder.include(point);
                    count++;
                }
            }
            for (MarkerOptions marker : markers) {
                builder.include(marker.getPosition());
                count++;
            }
            if (count == 0) {
                return;
            }
            bounds = builder.build();
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            float[] previous = null;
            for (LatLng point : line.getPoints()) {
                float[] xy = project(point, bounds, padding, width, height);
                if (previous != null) {
                    canvas.drawLine(previous[0], previous[1], xy[0], xy[1], paint);
                }
                previous = xy;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (MarkerOptions marker : markers) {
            float[] xy = project(marker.getPosition(), bounds, padding, width, height);
            // Markers are 8-pixel red dots, not the library's default marker icon.
            canvas.drawCircle(xy[0], xy[1], 8f, paint);
        }
    }

    /**
     * Latitude and longitude map linearly and each axis is stretched on its own, so shapes
     * distort; the library uses the Mercator projection with one scale for both axes.
     */
    private static float[] project(LatLng point, LatLngBounds bounds, int padding, int width, int height) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double fx = lngSpan > 0 ? (point.longitude - bounds.southwest.longitude) / lngSpan : 0.5;
        double fy = latSpan > 0 ? (bounds.northeast.latitude - point.latitude) / latSpan : 0.5;
        return new float[]{
                (float) (padding + fx * (width - 2 * padding)),
                (float) (padding + fy * (height - 2 * padding))};
    }
}
