/*
 * Holds the outcome of a failed backend call; toString returns the message, so an error can be
 * shown as text directly.
 */
package app.network;

/**
 * A failed call to the app's backend: the HTTP status (0 when no answer came) and the message to
 * show the user.
 */
public class ApiError {

    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
