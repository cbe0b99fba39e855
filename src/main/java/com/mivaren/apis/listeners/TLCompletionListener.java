/*
 * Two methods, so implementations need a class rather than a lambda.
 */
package com.mivaren.apis.listeners;

/**
 * Receives the outcome of an SDK call that returns no data.
 */
public interface TLCompletionListener {
    void OnSuccess();

    void OnFail(int errorCode, String errorMessage);
}
