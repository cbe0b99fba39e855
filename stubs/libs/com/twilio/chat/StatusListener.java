package com.twilio.chat;

/**
 * Stand-in for Twilio Programmable Chat's StatusListener (com.twilio.chat, not served by any
 * registry): told how a chat operation ended. Only the members the app calls.
 */
public abstract class StatusListener {

    public abstract void onSuccess();

    /** The operation failed; the chat library's default ignores it. */
    public void onError(ErrorInfo errorInfo) {
    }
}
