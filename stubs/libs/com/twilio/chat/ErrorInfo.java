package com.twilio.chat;

/**
 * Stand-in for Twilio Programmable Chat's ErrorInfo (com.twilio.chat, not served by any registry):
 * why a chat operation failed.
 */
public class ErrorInfo {

    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
