/*
 * A single-method callback, so it can be given as a lambda.
 */
package com.mivaren.apis.listeners;

import com.mivaren.apis.util.auth.TLAuthenticationResult;

/**
 * Told on the main thread whenever the authentication state changes.
 */
public interface TLAuthenticationListener {
    void OnUpdateState(TLAuthenticationResult result);
}
