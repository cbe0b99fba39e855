/*
 * An immutable pair of an authentication state and its message. Results can be copied, compared by
 * value and printed. equals and hashCode both use the state and the message, so equal results hash
 * alike; a null message is allowed in both.
 */
package com.mivaren.apis.util.auth;

/**
 * The authentication state an authentication manager reports, with a message describing it.
 */
public class TLAuthenticationResult {

    public enum State {
        none,
        authenticated,
        unactivated,
        invalid_credentials,
        pwd_expired,
        user_disabled,
        unspecified_error,
    }

    public final State state;
    public final String message;

    public TLAuthenticationResult(State state, String message) {
        this.state = state;
        this.message = message;
    }

    public TLAuthenticationResult(TLAuthenticationResult other) {
        // Copies the two fields, which are final, so the copy and the original always stay equal.
        this(other.state, other.message);
    }

    /**
     * Equal when both the state and the message are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TLAuthenticationResult)) return false;
        TLAuthenticationResult that = (TLAuthenticationResult) o;
        return state == that.state
                && (message == null ? that.message == null : message.equals(that.message));
    }

    @Override
    public int hashCode() {
        // state must be non-null here, or hashCode throws NullPointerException.
        return 31 * state.hashCode() + (message == null ? 0 : message.hashCode());
    }

    @Override
    public String toString() {
        return "TLAuthenticationResult{" + state + ", " + message + "}";
    }
}
