package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' MapView, which no registry serves: a view showing its GoogleMap's
 * plain drawing.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Empty, and the map works without it, whereas the library's view needs its lifecycle calls
     * forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Hands the map to the callback on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas, getWidth(), getHeight());
    }
}
