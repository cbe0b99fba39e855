/*
 * Wraps the channel activity as a KeyboardHost so the channel presenter can reach that screen
 * through its Listener type.
 */
package app.fleet.chat.ui.activity;

import app.activity.KeyboardHost;
import app.fleet.chat.channel.ChannelPresenter;

/**
 * The channel screen as its presenter's listener.
 */
public class ChannelActivityListener implements ChannelPresenter.Listener {

    public final KeyboardHost activity;

    public ChannelActivityListener(KeyboardHost activity) {
        this.activity = activity;
    }
}
