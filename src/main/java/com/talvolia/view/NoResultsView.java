/*
 * A text view that centres its text both ways from construction on; its text and look are
 * otherwise set as for any text view.
 */
package com.talvolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The centred text a list shows in its place when it has nothing to show.
 */
public class NoResultsView extends AppCompatTextView {

    public NoResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
