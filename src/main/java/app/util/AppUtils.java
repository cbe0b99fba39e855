/*
 * Static helpers shared by the screens; they keep no state, and every helper that reads settings
 * uses the single private preferences file named by SETTINGS. The dialog helpers differ mainly in
 * what they hand back: the show variants display the dialog at once, while buildViewDialog returns
 * it unshown so the caller can show it.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tourmalinelabs.TLFleet.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers the app's screens and models share: text checks, the app's flags, dialogs,
 * duration text, opening a link and digests.
 */
public class AppUtils {

    /**
     * The app's settings and feature flags.
     */
    public static final String SETTINGS = "app_settings";

    /**
     * True when the text is null or has no characters.
     */
    public static boolean isEmpty(CharSequence text) {
        // A null text counts as empty, so callers need no separate null check.
        return text == null || text.length() == 0;
    }

    /**
     * A yes/no flag of the app's settings; the default when it is not set.
     */
    public static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
        // Reading a key that was stored with another type throws ClassCastException instead of
        // returning the default.
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * A text setting of the app; null when it is not set.
     */
    public static String getStringSetting(Context context, String key) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Tells the user that something went wrong.
     */
    public static void showErrorToast(Context context) {
        // A null context is ignored, so a caller whose screen has gone can call this without
        // checking first.
        if (context != null) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a message with an OK button.
     */
    public static AlertDialog showMessage(Context context, String title, String message,
                                          DialogInterface.OnClickListener listener) {
        // Uses the platform's own OK label, so the button text follows the device language.
        return showMessage(context, title, message, context.getString(android.R.string.ok), listener);
    }

    /**
     * Shows a message with one button.
     */
    public static AlertDialog showMessage(Context context, String title, String message, String button,
                                          DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    /**
     * Shows a progress message that the user cannot dismiss; the caller dismisses it.
     */
    public static AlertDialog showProgress(Context context, int messageId) {
        return showProgress(context, "", context.getString(messageId));
    }

    public static AlertDialog showProgress(Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A dialog around the given view with OK and Cancel buttons; built, not shown.
     */
    public static AlertDialog buildViewDialog(Context context, View view, String title,
                                              DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .create();
    }

    /**
     * Asks the user to confirm, with OK and Cancel buttons.
     */
    public static AlertDialog showConfirm(Context context, String title, String message,
                                          DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }

    /**
     * A duration given in milliseconds as "1 h 5 min" or "12 min".
     */
    public static String formatDuration(Context context, long millis) {
        // Rounds to the nearest minute by adding half a minute first: 89,999 ms gives 1 min,
        // 90,000 ms gives 2 min, and 3,870,000 ms (64.5 min) gives 65, shown as "1 h 5 min";
        // anything under 30 seconds reads "0 min".
        long minutes = (millis + 30000) / 60000;
        if (minutes >= 60) {
            // Shows whole hours plus the remaining minutes, which are always under 60, so 120
            // minutes reads "2 h 0 min".
            return String.format(Locale.getDefault(), "%d h %d min", minutes / 60, minutes % 60);
        }
        return String.format(Locale.getDefault(), "%d min", minutes);
    }

    /**
     * Opens the link in the app that handles it; tells the user when none does.
     */
    public static void openLink(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-activity context, such as a service or the application,
        // needs a new task, otherwise the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showErrorToast(context);
        }
    }

    /**
     * The SHA-256 digest of the text, as lower-case hex.
     */
    public static String sha256Hex(String text) {
        try {
            // The text is encoded as UTF-8 first, so the same text gives the same digest on every
            // device whatever its default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                // Each byte becomes two hex digits, with negative bytes printed as their unsigned
                // value, so the result is always 64 characters long.
                sb.append(String.format(Locale.US, "%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this exception is not expected; it is
            // rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's time zone id.
     */
    public static String deviceTimeZoneId() {
        // Returns a region id such as "America/New_York", not an offset.
        return TimeZone.getDefault().getID();
    }

    /**
     * The SDK's points as map coordinates, in the same order.
     */
    public static java.util.List<com.google.android.gms.maps.model.LatLng> toLatLngs(
            java.util.List<com.mivaren.apis.objects.TLPoint> points) {
        // The list is presized to the input; a null input throws, and an empty input gives an
        // empty list.
        java.util.List<com.google.android.gms.maps.model.LatLng> list = new java.util.ArrayList<>(points.size());
        for (com.mivaren.apis.objects.TLPoint point : points) {
            list.add(new com.google.android.gms.maps.model.LatLng(point.Latitude(), point.Longitude()));
        }
        return list;
    }
}
