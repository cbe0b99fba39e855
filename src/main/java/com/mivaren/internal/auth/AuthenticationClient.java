/*
 * Declares one callback, OnUpdateToken, through which token updates reach an implementation.
 */
package com.mivaren.internal.auth;

/**
 * Receives the token that an authentication manager retrieved: the identity id, the user and the
 * access token.
 */
public interface AuthenticationClient {
    void OnUpdateToken(int type, String id, String token);
}
