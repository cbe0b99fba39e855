/*
 * Checks that the app's manifest names BWApplication and a launcher intent that opens
 * LauncherActivity showing the signed-out status. It also checks that TLDiag warnings reach the
 * Android log as Robolectric's ShadowLog records them; launch() is shared with LaunchApp.
 */
package com.talvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mivaren.apis.util.TLDiag;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.tourmalinelabs.TLFleet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the activity that the manifest's launcher intent names, as Android would. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest rather than by naming a class, so the test follows whichever
        // activity the manifest declares as the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and can be found.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void launcherIntentStartsTheFirstScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BWApplication);
        // Closing the controller at the end of the block destroys the activity.
        try (ActivityController<? extends Activity> controller = launch()) {
            Activity activity = controller.get();
            assertTrue(activity instanceof LauncherActivity);
            TextView status = activity.findViewById(R.id.launcher_status);
            assertEquals(activity.getString(R.string.signed_out), status.getText().toString());
        }
    }

    @Test
    public void diagnosticsReachTheAndroidLog() {
        TLDiag.w("AppStartTest", "engine message");
        // The first entry under this tag must be the one written just above, with WARN as its
        // level.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("AppStartTest").get(0);
        assertEquals(android.util.Log.WARN, item.type);
        assertEquals("engine message", item.msg);
    }
}
