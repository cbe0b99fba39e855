package app.fleet.chat.channel;

/**
 * Presents a chat channel; its Listener is the channel screen.
 */
public class ChannelPresenter {

    /**
     * The screen showing the channel.
     */
    public interface Listener {
    }
}
