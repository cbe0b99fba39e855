/*
 * Shows an OK/Cancel dialog that asks the user to confirm starting or stopping monitoring, with
 * the question chosen by callback.task.enabled. OK passes callback.state to
 * SettingsActivity.setMonitorMode, and Cancel sets the settings screen's monitoring switch back to
 * revertState. Because it is a Runnable it can be posted to run later, but it must run on the UI
 * thread, since it shows a dialog on the activity.
 */
package app.monitor;

import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

import com.talvolia.activities.MonitorModeCallback;
import com.talvolia.activities.SettingsActivity;
import com.tourmalinelabs.TLFleet.R;

/**
 * Asks the user to confirm a forced monitoring change. Confirming applies the callback's state;
 * cancelling sets the monitoring switch back (revertState).
 */
public class MonitorPromptTask implements Runnable {

    public final SettingsActivity activity;
    public final Context context;
    public final boolean revertState;
    public final MonitorModeCallback callback;

    public MonitorPromptTask(SettingsActivity activity, Context context, boolean revertState,
                             MonitorModeCallback callback) {
        this.activity = activity;
        this.context = context;
        this.revertState = revertState;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The activity is the dialog's context, so the dialog belongs to the settings screen; the
        // separate context only supplies the strings.
        AppUtils.showConfirm(activity,
                context.getString(R.string.please_confirm),
                context.getString(callback.task.enabled ? R.string.do_you_want_to_start_monitoring
                        : R.string.do_you_want_to_stop_monitoring),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsActivity.setMonitorMode(activity, callback.state);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch's menu item may not exist yet, so when it is null the revert
                        // is skipped instead of failing.
                        if (activity.monitorDriveItem != null) {
                            activity.monitorDriveItem.setChecked(revertState);
                        }
                    }
                });
    }
}
