/*
 * Picks the sound of a chat notification. AudioFile turns the audio url of a push into the Uri to
 * play and falls back to the system default notification sound when there is no url. The shared
 * instance is reached through getInstance.
 */
package app.common.util;

import android.net.Uri;

/**
 * The sound a chat notification plays: an audio file named in the push, or the default sound.
 */
public class AudioMessageHelper {

    /**
     * Created once when the class loads; getInstance always returns this same object.
     */
    private static final AudioMessageHelper instance = new AudioMessageHelper();

    public static AudioMessageHelper getInstance() {
        return instance;
    }

    /**
     * An audio attachment of a push: where it is and its file name. An empty url stands for the
     * default notification sound.
     */
    public static class AudioFile {
        public final String url;
        public final String fileName;

        public AudioFile(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        /** The sound to play: the file's url, or the default notification sound when it has none. */
        public Uri soundUri() {
            // A null url and an empty url both mean no file, so new AudioFile("", "a.mp3") still
            // plays the default sound; the file name is never consulted here.
            if (url == null || url.isEmpty()) {
                return android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
            }
            return Uri.parse(url);
        }
    }
}
