package app.fleet;

/**
 * The app's chat: its operations report their outcome to an OperationCallback.
 */
public class ChatService {

    /**
     * Told how a chat operation ended.
     */
    public interface OperationCallback {
    }
}
