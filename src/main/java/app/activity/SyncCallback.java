/*
 * Only writes to the diagnostics log: a debug line on success and a warning with the error text on
 * failure. It never touches the activity it holds.
 */
package app.activity;

import app.fleet.SyncManager;

import com.mivaren.apis.util.TLDiag;
import com.talvolia.activities.DeepLinkActivity;

/**
 * Logs how the sync a deep link started ended; the link's result does not wait for it.
 */
public class SyncCallback implements SyncManager.Callback {

    public final DeepLinkActivity activity;

    public SyncCallback(DeepLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        TLDiag.d("DeepLinkActivity", "Deep Link: sync done");
    }

    @Override
    public void onFailure(String error) {
        TLDiag.w("DeepLinkActivity", "Deep Link: sync failed " + error);
    }
}
