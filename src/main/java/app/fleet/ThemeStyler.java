package app.fleet;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.tourmalinelabs.TLFleet.R;

/**
 * Gives views the colours of the app's theme.
 */
public class ThemeStyler {

    private final Context context;

    public ThemeStyler(Context context) {
        this.context = context;
    }

    /**
     * A filled button in the theme's colour with white text.
     */
    public void styleButton(Button button) {
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_button));
        button.setTextColor(Color.WHITE);
    }
}
