/*
 * Created with the payload and the audio file, then given the unread count by MessageSaveCallback
 * before it is posted. run reads that count and hands a title, or null, together with the payload
 * to showNotification.
 */
package app.common.messaging.notification;

import android.content.Context;

import app.common.util.AudioMessageHelper;

import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.tourmalinelabs.TLFleet.R;

/**
 * Shows a saved chat message's notification; with more than one unread message in the channel the
 * title says how many.
 */
public class NotificationTask implements Runnable {

    public final Context context;
    public final TwilioNotificationReceiver.Payload payload;
    public final AudioMessageHelper.AudioFile audioFile;
    /** The channel's unread messages, set once the message is saved. */
    public int unread;

    public NotificationTask(Context context, TwilioNotificationReceiver.Payload payload,
                            AudioMessageHelper.AudioFile audioFile) {
        this.context = context;
        this.payload = payload;
        this.audioFile = audioFile;
    }

    @Override
    public void run() {
        // Only counts above one get a title: 3 unread formats chat_unread_messages with 3, while
        // 1, or an unset 0, passes null.
        String title = unread > 1 ? context.getString(R.string.chat_unread_messages, unread) : null;
        TwilioNotificationReceiver.showNotification(context, title, payload, audioFile);
    }
}
