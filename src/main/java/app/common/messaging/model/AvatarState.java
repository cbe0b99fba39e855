/*
 * Immutable value: every field is final and set once in the constructor. With useDefault true,
 * MessageViewModel leaves url, name and fallbackText null.
 */
package app.common.messaging.model;

/**
 * The avatar shown beside a message: the app's own (useDefault), or the author's picture (url) with
 * the author's name and the text shown when there is no picture.
 */
public class AvatarState {

    public final boolean useDefault;
    public final String url;
    public final String name;
    public final String fallbackText;

    public AvatarState(boolean useDefault, String url, String name, String fallbackText) {
        this.useDefault = useDefault;
        this.url = url;
        this.name = name;
        this.fallbackText = fallbackText;
    }
}
