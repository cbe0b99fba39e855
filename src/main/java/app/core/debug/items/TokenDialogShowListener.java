/*
 * Sets up the GitHub token dialog of the debug screen once the dialog is showing. It fills the
 * text field with the stored token and replaces the OK button's handler. Tapping OK then saves the
 * trimmed input, refreshes the token row's summary and closes the dialog.
 */
package app.core.debug.items;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.core.helpers.DebugSettings;

import com.talvolia.debug.profile.DebugInfoActivity;

/**
 * Fills the token dialog with the stored GitHub token; its OK button saves the entered token
 * and shows its summary in the token row.
 */
public class TokenDialogShowListener implements DialogInterface.OnShowListener {

    public final DebugInfoActivity activity;
    public final AlertDialog dialog;
    public final EditText editText;

    public TokenDialogShowListener(DebugInfoActivity activity, AlertDialog dialog, EditText editText) {
        this.activity = activity;
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        editText.setText(DebugSettings.getGithubToken(activity));
        // AlertDialog gives out its button only once the dialog is shown. Setting the listener
        // here replaces the dialog's own handler, which is why dismiss is called explicitly below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before saving, so spaces pasted around the token are not stored.
                DebugSettings.setGithubToken(activity, editText.getText().toString().trim());
                // The token row is optional; without it, only the setting is saved.
                if (activity.tokenItem != null) {
                    activity.tokenItem.setText(activity.getTokenSummary());
                }
                dialog.dismiss();
            }
        });
    }
}
