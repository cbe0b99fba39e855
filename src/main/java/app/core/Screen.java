/*
 * Names the screens a KeyboardHost can show; SETTINGS is the only one.
 */
package app.core;

/**
 * The screen a KeyboardHost shows.
 */
public enum Screen {
    SETTINGS
}
