/*
 * Both outcomes hand DeepLinkActivity.finishOnUiThread a success flag and a fixed message; the
 * service's failure text is dropped, so every failed sign-out reads "Logout failed".
 */
package app.activity;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;

/**
 * Finishes a logout deep link with the outcome of the sign-out.
 */
public class LogoutCallback implements BWApplication.ServiceCallback {

    public final DeepLinkActivity activity;

    public LogoutCallback(DeepLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        DeepLinkActivity.finishOnUiThread(activity, true, "Logout success");
    }

    @Override
    public void onFailure(String message) {
        DeepLinkActivity.finishOnUiThread(activity, false, "Logout failed");
    }
}
