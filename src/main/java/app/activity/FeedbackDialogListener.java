/*
 * Dialog button handler whose only effect is to dismiss its dialog, whichever button was pressed.
 */
package app.activity;

import android.content.DialogInterface;

import com.talvolia.activities.FeedbackActivity;

/**
 * Closes the message that tells the user to contact the fleet manager.
 */
public class FeedbackDialogListener implements DialogInterface.OnClickListener {

    public final FeedbackActivity activity;

    public FeedbackDialogListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
