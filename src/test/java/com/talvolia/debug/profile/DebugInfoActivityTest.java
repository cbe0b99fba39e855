/*
 * Robolectric test of the debug-info screen. After a sign-in, it finds the screen's DebugItem
 * fragments by the start of their text and checks the user-name and token rows. It enters a token
 * through the row's dialog, then clicks the LED rows while a local receiver records the broadcasts
 * they send. tearDown stops the engine that the sign-in started.
 */
package com.talvolia.debug.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.debug.items.DebugItem;

import com.talvolia.activities.SettingsActivityTest;
import com.talvolia.common.Backends;
import com.tourmalinelabs.TLFleet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugInfoActivityTest {

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    /**
     * Returns the first DebugItem fragment whose row text starts with the prefix; if no row
     * matches, the test fails with the prefix as the message. Matching by label, not by position,
     * keeps the test independent of row order.
     */
    private static DebugItem item(DebugInfoActivity activity, String start) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DebugItem && text(f).startsWith(start)) {
                return (DebugItem) f;
            }
        }
        throw new AssertionError(start);
    }

    /**
     * getView() is null until the fragment's view exists, so this is only used after setupActivity
     * has brought the activity up.
     */
    private static String text(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.debug_item_text)).getText().toString();
    }

    @Test
    public void debugInfoShowsItsRowsTheTokenDialogAndSendsTheLedBroadcasts() {
        SettingsActivityTest.signIn();
        DebugInfoActivity activity = Robolectric.setupActivity(DebugInfoActivity.class);
        assertEquals("UserName: driver", text(item(activity, "UserName")));
        // Before any token is saved, the row shows this placeholder text.
        assertEquals("Token: (empty/invalid)", text(item(activity, "Token")));

        item(activity, "Token").getView().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.edit_text_github_token)).setText("0123456789abcdefghij");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The saved 20-character token is shown shortened: its first eight characters (01234567)
        // and last eight (cdefghij), joined by " ... ".
        assertEquals("Token: 01234567 ... cdefghij", text(item(activity, "Token")));

        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { received.add(intent.getAction()); }
        };
        IntentFilter filter = new IntentFilter("com.talvolia.broadcast.MOBELISK_LED_ON");
        filter.addAction("com.talvolia.broadcast.MOBELISK_LED_OFF");
        // The receiver is registered before the clicks so both broadcasts are caught.
        // LocalBroadcastManager delivers them through the main looper, which is why the looper is
        // idled before the list is read.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        item(activity, "LED ON!").getView().performClick();
        item(activity, "LED OFF!").getView().performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(List.of("com.talvolia.broadcast.MOBELISK_LED_ON", "com.talvolia.broadcast.MOBELISK_LED_OFF"),
                received);
        // Only the end of the row is checked, so the label before the value may change without
        // breaking this.
        assertTrue(text(item(activity, "Monitoring")).endsWith("true"));
    }
}
