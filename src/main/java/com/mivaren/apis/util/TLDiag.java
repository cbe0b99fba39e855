package com.mivaren.apis.util;

import android.os.Handler;
import android.util.Log;

import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.listeners.LogListener;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.util.Arrays;

/**
 * Diagnostic util class
 */
public class TLDiag {
    /**
     * Created lazily on the first RegisterListener call and stays null until then, which lets
     * UnregisterListener return early when nothing was ever registered.
     */
    private static WrapperMapper wrappers;

    /**
     * Register listener for diagnostic messages from the library.<br/>
     * Using this method to register will ensure callbacks always occur on the
     * thread that called this method.
     *
     * @param listener callback to invoke on diagnostic events
     */
    public static void RegisterListener(LogListener listener) {
        // The handler is taken from the calling thread before wrapping, so the wrapped listener
        // delivers callbacks on that thread rather than on the one that emits the message.
        Handler handler = HandlerUtils.currentHandler();
        if (wrappers == null) {
            wrappers = new WrapperMapper();
        }
        ContextEngine.RegisterDiagListener(
                wrappers.Wrap(LogListener.class, listener, handler));
    }

    /**
     * Helper function to create a string from a throwable and a custom message
     *
     * @param message  custom message
     * @param throwable exception
     * @return String representing the diag message
     */
    public static String ThrowableString(String message, Throwable throwable) {
        // A null throwable gives the plain form "message: no exception" without the bracketed
        // sections.
        if (throwable == null) {
            return message + ": no exception";
        }
        // Example: message "save" with an IOException "disk full" and no cause gives "[ save:
        // java.io.IOException: disk full ][ Reason: null ][ Stacktrace: [...] ]"; a missing cause
        // prints as "null".
        String type = message + ": " + throwable;
        String reason = "Reason: " + throwable.getCause();
        String stack = "Stacktrace: " + Arrays.toString(throwable.getStackTrace());
        return "[ " + type + " ]" +
                "[ " + reason + " ]" +
                "[ " + stack + " ]";
    }

    /**
     * Unregister a listener to no longer receive any diagnostic messages.<br/>
     *
     * @param listener previously registered callback to stop invoking.
     */
    public static void UnregisterListener(LogListener listener) {
        // With no mapper, no listener was ever wrapped, so there is nothing to hand to the engine.
        if (wrappers == null) {
            return;
        }
        LogListener wrapper = wrappers.Unwrap(listener);
        // Only a non-null wrapper reaches the engine; a null result is ignored silently.
        if (wrapper != null) {
            ContextEngine.UnregisterDiagListener(wrapper);
        }
    }

    /**
     * Generate and send a debug message to the diag listeners.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     */
    public static void d(String tag, String message) {
        // The int priority is dropped inside l, so only the char level decides how the message is
        // tagged.
        l(Log.DEBUG, 'D', tag, message);
    }

    /**
     * Generate and send an error message to the diag listeners.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     */
    public static void e(String tag, String message) {
        l(Log.ERROR, 'E', tag, message);
    }

    /**
     * Generate and send an informational message to the diag listeners.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     */
    public static void i(String tag, String message) {
        l(Log.INFO, 'I', tag, message);
    }

    /** 
     * Perform the actual native write across the Jni bridge
     * 
     * @param level char character representing the level of the message
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     */
    public static void l(int ignoredLevel, char level, String tag, String message) {
        // ignoredLevel is never read; the char is the only level sent over the native bridge, so
        // d, e, i, v and w differ only in that char.
        ContextEngine.NtvLog(level, tag, message);
    }

    /**
     * Finish a verbose diagnostic message and send it out to registered listeners
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents     
     */
    public static void v(String tag, String message) {
        l(Log.VERBOSE, 'V', tag, message);
    }

    /**
     * Finish a warning diagnostic message and send it out to registered listeners
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents  
     */
    public static void w(String tag, String message) {
        l(Log.WARN, 'W', tag, message);
    }

    /**
     * Generate a debug diagnostic message and send it out to registered listeners.<br/>
     * The portion of the message comprised of throwable.toString, getCause and getStackTrace.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     * @param throwable Throwable an exception (can be derived from exception or error)
     */
    public static void d(String tag, String message, Throwable throwable) {
        l(Log.DEBUG, 'D', tag, message, throwable);
    }

    /**
     * Generate an error diagnostic message and send it out to registered listeners.<br/>
     * The portion of the message comprised of throwable.toString, getCause and getStackTrace.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     * @param throwable Throwable an exception (can be derived from exception or error)
     */
    public static void e(String tag, String message, Throwable throwable) {
        l(Log.ERROR, 'E', tag, message, throwable);
    }

    /**
     * Generate an informational diagnostic message and send it out to registered listeners.<br/>
     * The portion of the message comprised of throwable.toString, getCause and getStackTrace.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     * @param throwable Throwable an exception (can be derived from exception or error)
     */
    public static void i(String tag, String message, Throwable throwable) {
        l(Log.INFO, 'I', tag, message, throwable);
    }

    /**
     * Write a diagnostic message with the details of a throwable.
     *
     * @param level character representing the level of the message
     * @param priority int integer level of the message
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     * @param throwable Throwable an exception (can be derived from exception or error)
     */
    public static void l(int priority, char level, String tag, String message, Throwable throwable) {
        // The throwable details are folded into the message text, so the native side always
        // receives a single string.
        l(priority, level, tag, ThrowableString(message, throwable));
    }

    /**
     * Generate a verbose diagnostic message and send it out to registered listeners.<br/>
     * The portion of the message comprised of throwable.toString, getCause and getStackTrace.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     * @param throwable Throwable an exception (can be derived from exception or error)
     */
    public static void v(String tag, String message, Throwable throwable) {
        l(Log.VERBOSE, 'V', tag, message, throwable);
    }

    /**
     * Generate a warning diagnostic message and send it out to registered listeners.<br/>
     * The portion of the message comprised of throwable.toString, getCause and getStackTrace.
     *
     * @param tag String tag is something that indicates the owner or family of the message
     * @param message String message is the actual message contents
     * @param throwable Throwable an exception (can be derived from exception or error)
     */
    public static void w(String tag, String message, Throwable throwable) {
        l(Log.WARN, 'W', tag, message, throwable);
    }
}
