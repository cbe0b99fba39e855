/*
 * The two values select which score set a workspace shows.
 */
package com.talvolia.datamodel;

/**
 * The scoring system a workspace uses: the default scores, or the "BW-IVMS" (Lafarge) ones.
 */
public enum ScoreType {
    SCORE_MIVAREN,
    SCORE_LAFARGE
}
