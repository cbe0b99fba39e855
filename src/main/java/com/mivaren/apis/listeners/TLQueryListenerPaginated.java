/*
 * Each call brings one page, so a caller collecting all items must merge the results of several
 * calls.
 */
package com.mivaren.apis.listeners;

/**
 * Receives one page of an SDK query: the page number, the number of pages, the total count and the items of the page.
 */
public interface TLQueryListenerPaginated<T> {
    void Result(int page, int pageCount, int count, T result);

    void OnFail(int errorCode, String errorMessage);
}
