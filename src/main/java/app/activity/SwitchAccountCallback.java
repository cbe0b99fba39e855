/*
 * Signs out first, then signs back in with activity.loginIdentity. That value is read only when
 * the sign-out ends, so whatever the activity holds at that moment is used. A failed sign-out ends
 * the link with "Logout failed".
 */
package app.activity;

import com.mivaren.apis.util.TLDiag;
import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;

/**
 * A deep link asked for another account than the signed-in one: once signed out, signs in with
 * the link's identity.
 */
public class SwitchAccountCallback implements BWApplication.ServiceCallback {

    public final DeepLinkActivity activity;

    public SwitchAccountCallback(DeepLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        TLDiag.d("DeepLinkActivity", "Deep Link: signed out, switching to " + activity.loginIdentity);
        activity.loginWithIdentity(activity.loginIdentity);
    }

    @Override
    public void onFailure(String message) {
        DeepLinkActivity.finishOnUiThread(activity, false, "Logout failed");
    }
}
