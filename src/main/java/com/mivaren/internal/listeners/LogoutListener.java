/*
 * A single-method callback interface that takes no arguments and returns nothing.
 */
package com.mivaren.internal.listeners;

/**
 * Told once the engine has finished logging out.
 */
public interface LogoutListener {
    void onLoggedOut();
}
