/*
 * Draws an author's avatar as an image view. Setting a drawable or a non-empty url clears the
 * fallback text, so onDraw paints only the image. A missing url empties the image instead, and
 * onDraw then paints a grey circle with the fallback text in white.
 */
package com.talvolia.messaging.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A chat author's round avatar: a drawable, a picture at a local url, or else the author's initials
 * (fallback text) drawn on a circle.
 */
public class AvatarView extends ImageView {

    private String fallbackText;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letters = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setColor(Color.GRAY);
        letters.setColor(Color.WHITE);
        letters.setTextAlign(Paint.Align.CENTER);
    }

    public void setUserAvatarDrawable(int resId) {
        fallbackText = null;
        // A drawable avatar has no name to announce, so the content description is cleared.
        setContentDescription(null);
        setImageResource(resId);
    }

    /** The picture at the url (file or content) when there is one, else the fallback text. */
    public void setUserAvatar(String url, String name, String fallbackText) {
        setContentDescription(name);
        if (url != null && !url.isEmpty()) {
            this.fallbackText = null;
            setImageURI(Uri.parse(url));
        } else {
            this.fallbackText = fallbackText;
            // Clearing the image keeps an earlier picture from showing behind the initials.
            setImageDrawable(null);
        }
        // invalidate makes onDraw run again with the new fallback state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fallbackText != null) {
            // The circle fills the shorter side; for a 96 by 64 view r is 32, centred at 48,32.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circle);
            letters.setTextSize(r);
            // The text size equals the radius, and the baseline sits r/3 below the centre so the
            // letters look vertically centred. In the 96 by 64 example the baseline is at about
            // 42.7.
            canvas.drawText(fallbackText, getWidth() / 2f, getHeight() / 2f + r / 3f, letters);
        }
    }
}
