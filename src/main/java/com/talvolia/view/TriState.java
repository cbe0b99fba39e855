/*
 * Three-button selector inflated from a layout. All buttons get the same font and
 * selection-dependent text colour and share one ClickHandler. applyState walks the registered
 * observers and, when asked, writes the chosen value into each observer's ToggleInput and pushes
 * the change to that input's store.
 */
package com.talvolia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tourmalinelabs.TLFleet.R;

import handlers.ClickHandler;

import java.util.Iterator;
import java.util.LinkedHashSet;

import callbacks.ToggleInput;
import callbacks.TriStateObserver;
import callbacks.UpdateCallback;

import app.util.FontLoader;

import androidx.core.content.ContextCompat;

public class TriState extends LinearLayout
{
    public Button firstToggle, secondToggle, thirdToggle;
    public View rootView;
    /**
     * Raw set of TriStateObserver items, iterated in insertion order with duplicates ignored.
     * applyState casts each element.
     */
    public final LinkedHashSet observers = new LinkedHashSet();

    public TriState(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        rootView = View.inflate(context, R.layout.tri_state_layout, this);

        firstToggle = rootView.findViewById(R.id.toggleButton1);
        secondToggle = rootView.findViewById(R.id.toggleButton2);
        thirdToggle = rootView.findViewById(R.id.toggleButton3);

        styleButton(firstToggle);
        styleButton(secondToggle);
        styleButton(thirdToggle);

        OnClickListener clickListener = getOnCLickListener();
        firstToggle.setOnClickListener(clickListener);
        secondToggle.setOnClickListener(clickListener);
        thirdToggle.setOnClickListener(clickListener);
    }

    private OnClickListener getOnCLickListener()
    {
        // ClickHandler with selector 6 receives this view, so all three buttons report clicks
        // through one handler.
        return new ClickHandler(6, this);
    }

    public static void applyState(TriState triState, String value, boolean setStateToUserActions)
    {
        Iterator iterator = triState.observers.iterator();

        while(iterator.hasNext())
        {
            TriStateObserver observer = (TriStateObserver)iterator.next();

            // Only this branch changes anything. With the flag false, the loop just calls getClass
            // on each observer.
            if (setStateToUserActions)
            {
                ToggleInput input = observer.input;
                String curValue = input.selectedValue;
                // The localized "Neither" string maps to null, meaning no selection. The old value
                // is kept in curValue so the store receives both old and new values with the
                // input's three keys.
                input.selectedValue = value.equals(input.getContext().getString(R.string.Neither)) ? null : value;
                input.getStore().update(input.firstKey, input.secondKey, input.thirdKey, curValue, input.selectedValue, new UpdateCallback(input, 0));
            }
            else
            {
                observer.getClass();
            }
        }
    }

    public final void styleButton(Button button)
    {
        Context context = getContext();
        Typeface latoTypeFace = FontLoader.getTypeface(context, "fonts/Lato-Regular.ttf");
        button.setTypeface(latoTypeFace);

        // ColorStateList uses the first matching state set. The empty set matches everything, so
        // it must stay last or selected buttons would be gray too.
        ColorStateList colorList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{} // default
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.black),  // selected
                        ContextCompat.getColor(context, R.color.gray) // default
                }
        );
        button.setTextColor(colorList);
    }
}
