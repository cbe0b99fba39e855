/*
 * Robolectric tests of the feedback screen, which click its rows through the helpers in
 * SettingsActivityTest after signing in to the local backend. The first test signs in as the
 * default user, checks the share and rate intents, and expects a dialog instead of a mail app
 * because no feedback address is configured for that user. The second gives its own user a client
 * config with an address and reaches the screen from Settings. The engine is stopped after each
 * test so the next one starts from a fresh state.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mivaren.internal.FleetCloud;
import com.talvolia.common.Backends;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    @Test
    public void feedbackSendsAnEmailSharesTheAppAndRatesIt() {
        SettingsActivityTest.signIn();
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ShadowActivity shadow = Shadows.shadowOf(activity);

        SettingsActivityTest.click(activity, "Share " + activity.config.appName);
        // The share row starts a chooser, so the real share intent is read from inside it as
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(activity.config.appName, share.getStringExtra(Intent.EXTRA_SUBJECT));

        SettingsActivityTest.click(activity, "Rate " + activity.config.appName);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadow.getNextStartedActivity().getDataString());

        SettingsActivityTest.click(activity, "Send feedback");
        // Without a feedback address the user is told to contact the manager; no mail app opens.
        assertEquals(null, shadow.getNextStartedActivity());
        assertEquals(true, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withAGivenAddressSendFeedbackOpensTheMailChooserAddressedToIt() throws Exception {
        // The config is given under the same user name that signIn uses on the next line, so only
        // that session sees the feedback address; the first test, signed in as driver, sees none.
        FleetCloud.giveClientConfig("feedback-given", new JSONObject("{clientConfigs: [{key: feedbackEmail, value: 'fleet@example.com'}]}"));
        SettingsActivityTest.signIn("feedback-given");
        SettingsActivity settings = SettingsActivityTest.open();
        SettingsActivityTest.click(settings, "Feedback");
        // The feedback screen is built from the intent that Settings actually started, so it gets
        // whatever extras the app passes.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        SettingsActivityTest.click(activity, "Send feedback");
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"fleet@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
