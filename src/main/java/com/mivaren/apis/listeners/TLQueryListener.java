/*
 * Generic in the result type; success and failure are separate methods.
 */
package com.mivaren.apis.listeners;

/**
 * Receives the result of an SDK query, or why it failed.
 */
public interface TLQueryListener<T> {
    void Result(T result);

    void OnFail(int errorCode, String errorMessage);
}
