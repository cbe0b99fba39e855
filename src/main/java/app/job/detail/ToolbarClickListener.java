/*
 * Hides the soft keyboard on click when the dashboard's activity implements KeyboardHost. A
 * detached fragment has no activity, and instanceof on null is false, so such a click is ignored.
 */
package app.job.detail;

import android.view.View;

import app.activity.KeyboardHost;

public class ToolbarClickListener implements View.OnClickListener {
    public final DashboardFragment host;
    
    public ToolbarClickListener(final DashboardFragment host) {
        this.host = host;
    }
    
    @Override
    public void onClick(final View view) {
        if (this.host.getActivity() instanceof KeyboardHost) {
            ((KeyboardHost)this.host.getActivity()).hideKeyboard();
        }
    }
}
