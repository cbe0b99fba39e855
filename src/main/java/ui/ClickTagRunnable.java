/*
 * Stores the text under the "KeyText" argument and, when the content view exists, sets it there
 * too. Both steps are null-checked, so the runnable may run before or after the view is made.
 */
package ui;

import com.talvolia.fragments.InfoItemFragment;

/**
 * Sets an info row's text on the main thread (index 0); a row not yet shown keeps it in its
 * arguments and shows it when bound.
 */
public class ClickTagRunnable implements Runnable {
    private final InfoItemFragment fragment;
    private final String text;
    private final int index;

    public ClickTagRunnable(InfoItemFragment fragment, String text, int index) {
        this.fragment = fragment;
        this.text = text;
        this.index = index;
    }

    @Override
    public void run() {
        if (fragment.getArguments() != null) {
            fragment.getArguments().putCharSequence("KeyText", text);
        }
        // contentView is null until the row's view is made; until then, the argument alone carries
        // the text.
        if (fragment.contentView != null) {
            fragment.contentView.setText(text);
        }
    }
}
