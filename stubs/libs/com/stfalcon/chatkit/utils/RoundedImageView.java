package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Stand-in for ChatKit's RoundedImageView (com.stfalcon.chatkit, not served by any registry): an
 * image clipped to rounded corners. Only the members the app calls.
 */
public class RoundedImageView extends ImageView {

    private final float[] radii = new float[4];

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radii (pixels): top left, top right, bottom right, bottom left; the largest clips. */
    public void setCorners(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        radii[0] = leftTop;
        radii[1] = rightTop;
        radii[2] = rightBottom;
        radii[3] = leftBottom;
        // All four corners get the largest radius, unlike ChatKit, which rounds each corner by its
        // own radius.
        final float radius = Math.max(Math.max(radii[0], radii[1]), Math.max(radii[2], radii[3]));
        setClipToOutline(radius > 0);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }
}
