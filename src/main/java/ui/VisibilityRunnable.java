/*
 * Sets an info row's view to GONE for index 0 and to VISIBLE for any other index.
 */
package ui;

import android.view.View;

import com.talvolia.fragments.InfoItemFragment;

/**
 * Hides (0) or shows (1) an info row, on the main thread.
 */
public class VisibilityRunnable implements Runnable {
    private final InfoItemFragment fragment;
    private final int index;

    public VisibilityRunnable(InfoItemFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        // getView is null before the view is created or after it is destroyed; then nothing
        // changes.
        View view = fragment.getView();
        if (view != null) {
            view.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
