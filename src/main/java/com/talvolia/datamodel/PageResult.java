/*
 * Holds the list of results as given; the list is stored rather than copied, so later changes to
 * it show here.
 */
package com.talvolia.datamodel;

import java.util.List;

/**
 * One page of the results of a paginated query.
 */
public class PageResult<T> {
    private final List<T> results;

    public PageResult(List<T> results) {
        this.results = results;
    }

    public List<T> getResults() {
        return results;
    }
}
