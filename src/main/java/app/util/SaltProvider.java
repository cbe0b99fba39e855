/*
 * Reads the deep-link salt from a string resource, so it changes only when the app's resources
 * change.
 */
package app.util;

import android.content.Context;

import com.tourmalinelabs.TLFleet.R;

/**
 * The salt that deep-link passwords are derived with, shared with the apps that send the links.
 */
public class SaltProvider {

    public static String getSalt(Context context) {
        return context.getString(R.string.deep_link_salt);
    }
}
