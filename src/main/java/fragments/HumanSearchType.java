/*
 * Picker modes read by ordinal from KEY_SEARCH_TYPE, so 0 means assignee.
 */
package fragments;

/**
 * What the people picker picks: a job's assignees (any number), or its customer (one).
 */
public enum HumanSearchType {
    assignee, customer
}
