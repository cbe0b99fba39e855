/*
 * Reacts to a failed channel action only when its listener is a channel screen's
 * ChannelActivityListener. In that case the screen's progress is hidden and a long toast shows the
 * failure text.
 */
package app.fleet.chat.channel;

import android.widget.Toast;

import app.fleet.ChatService;

import com.tourmalinelabs.TLFleet.R;

/**
 * Receives the outcome of an action on a chat channel for the channel screen (listener, null when
 * no screen shows): a failure hides its progress and tells the user.
 */
public class ChannelActionHandler implements ChatService.OperationCallback {

    public final ChannelPresenter.Listener listener;

    public ChannelActionHandler(ChannelPresenter.Listener listener) {
        this.listener = listener;
    }

    /** The action failed. */
    public void onFailure() {
        // A null listener fails instanceof, so with no screen, or with a listener of any other
        // type, a failure does nothing.
        if (listener instanceof app.fleet.chat.ui.activity.ChannelActivityListener) {
            app.fleet.chat.ui.activity.ChannelActivityListener screen =
                    (app.fleet.chat.ui.activity.ChannelActivityListener) listener;
            screen.activity.hideProgress();
            Toast.makeText(screen.activity, R.string.chat_action_failed, Toast.LENGTH_LONG).show();
        }
    }
}
