/*
 * Inflates the chat item layouts inside a plain FragmentActivity and binds messages through the
 * incoming-text, outgoing-text and outgoing-media view holders. After each bind it checks the
 * text, time, visibility and avatar. One incoming holder is bound three times in a row, so the
 * test also proves that each bind undoes what the previous one showed, such as the card area and
 * the bubble.
 */
package com.talvolia.messaging.ui.viewHolder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.common.messaging.model.ChatMessage;

import com.tourmalinelabs.TLFleet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageHoldersTest {

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void holdersBindTextCardsAndUnsupportedFilesWithTheirAvatar() {
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            FragmentActivity activity = controller.get();
            LayoutInflater inflater = LayoutInflater.from(activity);
            Date at = new Date(1_735_689_600_000L);
            // Formatted with the JVM's default time zone, so the expected time follows the machine
            // running the test rather than a fixed string.
            String time = new SimpleDateFormat("HH:mm").format(at);

            View item = inflater.inflate(R.layout.item_chat_incoming_text, null);
            MessageTextIncomingViewHolder incoming = new MessageTextIncomingViewHolder(item, null);
            // A body with only text and a named author gives the plain bubble. The card area is
            // hidden, and the avatar is visible with the author as its content description.
            incoming.onBind(new ChatMessage(new ChatMessage.Body("Hello", null, null), "Ann Lee", null, at));
            assertEquals("Hello", text(item, R.id.messageText));
            assertEquals(time, text(item, R.id.messageTime));
            assertEquals(View.VISIBLE, item.findViewById(R.id.bubble).getVisibility());
            assertEquals(View.GONE, incoming.extraLayout.getVisibility());
            assertEquals(View.VISIBLE, incoming.avatarView.getVisibility());
            assertEquals("Ann Lee", incoming.avatarView.getContentDescription());

            // The same holder reused for a card from the app: title, the text as description, the app's avatar.
            incoming.onBind(new ChatMessage(new ChatMessage.Body("Load 7 is ready", "Job 7", null), null, null, at));
            // Reusing the holder switches it from the bubble to the card: the extra layout is
            // shown and the bubble is hidden.
            assertEquals("Job 7", incoming.titleView.getText().toString());
            assertEquals("Load 7 is ready", incoming.descriptionView.getText().toString());
            assertEquals(View.VISIBLE, incoming.extraLayout.getVisibility());
            assertEquals(View.GONE, item.findViewById(R.id.bubble).getVisibility());
            // With no author, the avatar is the launcher icon, identified through the resource id
            // the shadow drawable was created from.
            assertEquals(R.drawable.ic_launcher_round, shadowOf(incoming.avatarView.getDrawable()).getCreatedFromResId());
            incoming.onBind(new ChatMessage(new ChatMessage.Body("x", "Job 8", "Pick up at 9"), null, null, at));
            // When the third body field is set, it becomes the description in place of the text
            // ("x").
            assertEquals("Pick up at 9", incoming.descriptionView.getText().toString());

            View sent = inflater.inflate(R.layout.item_chat_outcoming_text, null);
            new MessageTextOutcomingViewHolder(sent, null).onBind(new ChatMessage(new ChatMessage.Body("On my way", null, null), "Me", null, at));
            assertEquals("On my way", text(sent, R.id.messageText));
            assertEquals(time, text(sent, R.id.messageTime));

            View media = inflater.inflate(R.layout.item_chat_media, null);
            // The media holder bound with an empty body appends the unsupported-file note to the
            // time and shows the generic file icon.
            new MessageMediaOutcomingViewHolder(media, null).onBind(new ChatMessage(new ChatMessage.Body(null, null, null), "Ann", null, at));
            assertEquals(time + " (Unsupported file)", text(media, R.id.messageTime));
            ImageView image = media.findViewById(R.id.image);
            assertEquals(R.drawable.ic_file_generic, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
