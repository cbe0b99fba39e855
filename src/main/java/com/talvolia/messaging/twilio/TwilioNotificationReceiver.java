/*
 * Keeps, per channel, the messages currently listed in that channel's notification, in a static
 * map guarded by its own lock. showNotification adds a message, drops expired ones, and rebuilds
 * the channel's single notification from a copy of the list. The notification carries a delete
 * intent addressed back to this receiver; onReceive then removes the channel's list, so the next
 * message starts a fresh list. The map lives only in memory, so it starts empty whenever the
 * process does.
 */
package com.talvolia.messaging.twilio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.common.util.AudioMessageHelper;

import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows chat pushes as one notification per channel, listing the channel's messages not yet
 * dismissed; receives the notification's dismissal and then forgets them.
 */
public class TwilioNotificationReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "chat";
    static final String EXTRA_CHANNEL_SID = "channelSid";

    /** The messages shown in each channel's notification, by channelSid. */
    public static final HashMap<String, ArrayList<Payload>> pendingPayloads = new HashMap<>();

    /**
     * A chat message as a push carries it: channel_id, channel_title, author, twi_body and, for a
     * message to this user alone, direct=true.
     */
    public static class Payload {
        public String channelSid;
        public String title;
        public String author;
        public String text;
        public boolean isDirect;
        /** Epoch milliseconds after which the message is no longer shown. */
        public long expiresAt = Long.MAX_VALUE;

        public Payload() {
        }

        /**
         * Reads the push data by key; a missing key leaves its field null, and direct counts only
         * when it is exactly the string true.
         */
        public Payload(Map<String, String> data) {
            channelSid = data.get("channel_id");
            title = data.get("channel_title");
            author = data.get("author");
            text = data.get("twi_body");
            isDirect = "true".equals(data.get("direct"));
        }
    }

    /**
     * Adds the message to its channel's notification and shows it, with the audio file's sound when
     * one is given. The title falls back to the channel's title, then the app's name.
     */
    public static void showNotification(Context context, String title, Payload payload,
                                        AudioMessageHelper.AudioFile audioFile) {
        ArrayList<Payload> shown;
        synchronized (pendingPayloads) {
            // The map and its lists are read and changed only under the map's lock, which
            // onReceive also takes, so a dismissal cannot remove a list while it is being changed
            // here.
            shown = pendingPayloads.get(payload.channelSid);
            if (shown == null) {
                shown = new ArrayList<>();
                pendingPayloads.put(payload.channelSid, shown);
            }
            long now = System.currentTimeMillis();
            // Expired messages are pruned before adding. With now at 2000, a message with
            // expiresAt 1500 is dropped, while one at 2500 or at the default Long.MAX_VALUE stays.
            for (Iterator<Payload> it = shown.iterator(); it.hasNext(); ) {
                if (it.next().expiresAt < now) {
                    it.remove();
                }
            }
            shown.add(payload);
            // The lines are built from this copy outside the lock, so later changes to the shared
            // list cannot alter this notification.
            shown = new ArrayList<>(shown);
        }
        if (title == null || title.isEmpty()) {
            // An empty title counts as missing too.
            title = payload.title != null ? payload.title : context.getString(R.string.app_name);
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later a notification needs a channel; repeating the call for an
            // existing id does not create a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (Payload p : shown) {
            // A message without an author shows just its text; otherwise it shows "author: text".
            style.addLine(p.author != null ? p.author + ": " + p.text : p.text);
        }
        Intent dismissed = new Intent(context, TwilioNotificationReceiver.class)
                .putExtra(EXTRA_CHANNEL_SID, payload.channelSid);
        // The count shown is the number of messages listed. The delete intent's request code is
        // the channel sid's hash, and FLAG_UPDATE_CURRENT puts this sid into its extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(payload.text)
                .setStyle(style)
                .setNumber(shown.size())
                .setAutoCancel(true)
                .setDeleteIntent(PendingIntent.getBroadcast(context, payload.channelSid.hashCode(), dismissed,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (audioFile != null) {
            builder.setSound(audioFile.soundUri());
        }
        // Tagging with channelSid and id 0 makes each new message for a channel replace that
        // channel's notification instead of adding another.
        manager.notify(payload.channelSid, 0, builder.build());
    }

    /** The channel's notification was dismissed: its messages are not listed again. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String channelSid = intent.getStringExtra(EXTRA_CHANNEL_SID);
        synchronized (pendingPayloads) {
            // Removing a sid that has no list, or a null extra, leaves the map unchanged.
            pendingPayloads.remove(channelSid);
        }
    }
}
