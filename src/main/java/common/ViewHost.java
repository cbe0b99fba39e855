/*
 * Adds to the theme styler a button style that can be outlined; the filled style is left to the
 * inherited styleButton(Button).
 */
package common;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import app.fleet.ThemeStyler;

import com.tourmalinelabs.TLFleet.R;

/**
 * Styles a fragment's views in the theme of its host.
 */
public class ViewHost extends ThemeStyler {

    public ViewHost(Context context) {
        super(context);
    }

    /**
     * A filled button in the theme's colour, or (outlined) the theme's colour on no background.
     */
    public void styleButton(Button button, boolean outlined) {
        if (outlined) {
            button.setBackgroundColor(Color.TRANSPARENT);
            // The outlined text colour is the theme_button colour resource, resolved through the
            // button's own context.
            button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.theme_button));
        } else {
            styleButton(button);
        }
    }
}
