/*
 * Chains the deep link's sign-up into sign-in. Success logs and calls loginWithIdentity with the
 * identity given at construction; an error logs and ends the link as failed.
 */
package app.activity;

import app.fleet.AccountManager;
import app.network.ApiError;

import com.mivaren.apis.util.TLDiag;
import com.talvolia.activities.DeepLinkActivity;

/**
 * A deep link's identity was not registered: once registered, signs in with it.
 */
public class RegisterCallback implements AccountManager.LoginListener {

    public final DeepLinkActivity activity;
    public final String identity;

    public RegisterCallback(DeepLinkActivity activity, String identity) {
        this.activity = activity;
        this.identity = identity;
    }

    @Override
    public void onSuccess() {
        TLDiag.d("DeepLinkActivity", "Deep Link: registered " + identity);
        // Sign-in starts from the same identity that was just registered, so the link goes on as
        // if that identity had been known.
        activity.loginWithIdentity(identity);
    }

    @Override
    public void onError(ApiError error) {
        TLDiag.d("DeepLinkActivity", "Deep Link: register failed " + error);
        DeepLinkActivity.finishOnUiThread(activity, false, "Register failed");
    }
}
