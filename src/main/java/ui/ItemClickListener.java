/*
 * Forwards a fixed click tag to the NavigationListener that fragment.listener's get() answers, and
 * does nothing once that answer is null.
 */
package ui;

import android.view.View;

import com.talvolia.fragments.InfoItemFragment;

/**
 * An info row's taps (0: the row, 1: its bottom button): the host hears the click tag.
 */
public class ItemClickListener implements View.OnClickListener {
    private final InfoItemFragment fragment;
    private final String clickTag;
    private final int index;

    public ItemClickListener(InfoItemFragment fragment, String clickTag, int index) {
        this.fragment = fragment;
        this.clickTag = clickTag;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        NavigationListener listener = fragment.listener.get();
        // A row without a click tag can be tapped but reports nothing.
        if (listener != null && clickTag != null) {
            listener.onTagClicked(clickTag);
        }
    }
}
