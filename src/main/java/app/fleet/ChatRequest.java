/*
 * Pairs an operation in progress with its callback; the callback is fixed when the request is
 * created.
 */
package app.fleet;

/**
 * A chat operation in progress and the callback its outcome goes to (null when nobody waits).
 */
public class ChatRequest {

    public final ChatService.OperationCallback callback;

    public ChatRequest(ChatService.OperationCallback callback) {
        this.callback = callback;
    }
}
