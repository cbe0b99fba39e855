/*
 * Turns a ChatMessage into an AvatarState and publishes it with setValue, which LiveData requires
 * to be called on the main thread.
 */
package app.common.messaging.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.common.messaging.model.AvatarState;
import app.common.messaging.model.ChatMessage;

/**
 * One message row's state: the avatar of the message's author. A message without an author comes
 * from the app and shows the app's avatar; an author shows a picture, or the author's initials.
 */
public class MessageViewModel extends ViewModel {

    public final MutableLiveData<AvatarState> avatarState = new MutableLiveData<>();

    public void setMessage(ChatMessage message) {
        if (message.authorName == null) {
            avatarState.setValue(new AvatarState(true, null, null, null));
            return;
        }
        StringBuilder initials = new StringBuilder();
        // Splits the trimmed name on runs of whitespace and keeps the upper-cased first letter of
        // the first two words, so " ada  lovelace byron " gives AL. An empty or blank name splits
        // into one empty word, which is skipped, so the initials are empty.
        for (String word : message.authorName.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        avatarState.setValue(new AvatarState(false, message.authorAvatarUrl, message.authorName,
                initials.toString()));
    }
}
