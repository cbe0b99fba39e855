/*
 * The two values select which week a personal score report covers.
 */
package com.talvolia.datamodel;

/**
 * Which week a personal score report covers: the current one or the last one.
 */
public enum BWScoreReportType {
    CURRENT,
    LAST
}
