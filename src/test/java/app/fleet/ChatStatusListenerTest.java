/*
 * Drives ChatStatusListener from a running FeedbackActivity under Robolectric. The same
 * ChatRequest, whose handler chain leads to the activity, is used first for an error and then for
 * a success, with a request that has no handler checked in between.
 */
package app.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.fleet.chat.channel.ChannelActionHandler;
import app.fleet.chat.ui.activity.ChannelActivityListener;

import com.talvolia.activities.FeedbackActivity;
import com.tourmalinelabs.TLFleet.R;
import com.twilio.chat.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatStatusListenerTest {

    @Test
    public void aFailureReportsToTheChannelHandlerAndSuccessClosesTheChannelScreen() {
        try (ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup()) {
            FeedbackActivity screen = controller.get();
            // The handler chain makes this screen the receiver of the listener's results.
            ChatRequest request = new ChatRequest(new ChannelActionHandler(new ChannelActivityListener(screen)));

            // Showing progress first sets loading, so the assertions below can see onError clear
            // it.
            screen.showProgress();
            new ChatStatusListener(request).onError(new ErrorInfo(50107, "Channel not found"));
            assertEquals(screen.getString(R.string.chat_action_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.loading);
            assertFalse(screen.isFinishing());

            // Nobody waiting: nothing happens.
            new ChatStatusListener(new ChatRequest(null)).onSuccess();
            assertFalse(screen.isFinishing());

            // Progress is shown again so that the success path's reset of loading can be observed.
            screen.showProgress();
            new ChatStatusListener(request).onSuccess();
            assertFalse(screen.loading);
            assertTrue(screen.isFinishing());
        }
    }
}
