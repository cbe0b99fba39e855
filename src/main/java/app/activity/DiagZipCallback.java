/*
 * Runs once the zip task ends. It always closes the progress message first. Then it either reports
 * the failure or builds a send intent for the zip through a file provider and lets the user choose
 * the app.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.util.AppUtils;

import app.io.ZipTask;

import com.talvolia.activities.SettingsActivity;
import com.tourmalinelabs.TLFleet.R;

import java.io.File;

/**
 * Sends the zipped diagnostics: closes the progress message and offers the zip to an app that
 * sends it; a failed zip is shown as an error.
 */
public class DiagZipCallback implements ZipTask.Callback {

    public final SettingsActivity activity;
    public final Context context;
    public final File zipFile;

    public DiagZipCallback(SettingsActivity activity, Context context, File zipFile) {
        this.activity = activity;
        this.context = context;
        this.zipFile = zipFile;
    }

    @Override
    public void onZipped(File zip) {
        // Closed before either branch, so the message never outlives the task, whether the zip
        // failed or not.
        activity.hideProgress();
        // A null zip means the task failed, and nothing is offered to send.
        if (zip == null) {
            AppUtils.showErrorToast(activity);
            return;
        }
        // The authority is the package name plus .fileprovider; it must match the authority of a
        // declared FileProvider, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", zipFile);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.send_diag));
        // Without the read grant, the receiving app could not open the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, context.getString(R.string.choose_application)));
    }
}
