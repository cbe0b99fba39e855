package com.mivaren.internal.rescue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.EngineManager;

/**
 * Receives boot, quick-boot and package-replaced broadcasts and pings the engine for each one.
 */
final public class KeepAlive extends BroadcastReceiver {
    private static final String LOG_AREA = "KeepAlive";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean shouldStart = false;

        String action = intent.getAction();

        // An intent without an action is dropped without pinging the engine.
        if (action == null) return;

        TLDiag.d(LOG_AREA, "onReceive intent with action: " + action);

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
            // This non-standard quick-boot action is handled the same way as a normal boot.
            case "android.intent.action.QUICKBOOT_POWERON":
                shouldStart = true;

                break;

            case Intent.ACTION_MY_PACKAGE_REPLACED:
                /* Reset the SDK update status after the package has been replaced */
                EngineManager.Instance().ResetSdkUpdateStatus();
                shouldStart = true;
                break;
            // Any other action still pings the engine, but without asking for a start.
            default:
                break;
        }

        /* Ping the engine, asking for a start after a boot or a package update */
        EngineManager.Instance().Ping(shouldStart, action);
    }
}
