/*
 * Static dialog builders. The confirm dialog is built and shown in one call with the platform's OK
 * and Cancel labels, and returned so the caller can dismiss it. A null listener makes its button
 * just close the dialog.
 */
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialogs.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** A question with OK and Cancel. */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, cancel).show();
    }
}
