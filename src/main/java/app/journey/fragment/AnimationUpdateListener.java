/*
 * Drives the fade of the fragment's overlay view: on every animation frame, the animator's current
 * value becomes the overlay's alpha.
 */
package app.journey.fragment;

import android.animation.ValueAnimator;

public class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final JourneyFragment owner;

    public AnimationUpdateListener(JourneyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Requires a float-valued animator; any other value type fails this cast.
        float alpha = (float) animation.getAnimatedValue();
        owner.overlayView.setAlpha(alpha);
    }
}
