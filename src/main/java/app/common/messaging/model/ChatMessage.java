/*
 * Immutable holder whose IMessage methods read straight from its fields. getText gives only
 * body.text, so a card-like body's title and description are never part of the text the list asks
 * for.
 */
package app.common.messaging.model;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A chat message as the message list shows it: its body, its author (null for a message from the
 * app itself) and when it was sent.
 */
public class ChatMessage implements IMessage {

    /**
     * What a message says: its text and, for a card-like message, a title and a description.
     */
    public static class Body {
        public final String text;
        public final String title;
        public final String description;

        public Body(String text, String title, String description) {
            this.text = text;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Must not be null, since getText reads body.text and would throw NullPointerException.
     */
    public final Body body;
    public final String authorName;
    public final String authorAvatarUrl;
    public final Date createdAt;

    /**
     * A null authorName marks a message from the app; MessageViewModel then shows the default
     * avatar.
     */
    public ChatMessage(Body body, String authorName, String authorAvatarUrl, Date createdAt) {
        this.body = body;
        this.authorName = authorName;
        this.authorAvatarUrl = authorAvatarUrl;
        this.createdAt = createdAt;
    }

    @Override
    public String getText() {
        return body.text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
