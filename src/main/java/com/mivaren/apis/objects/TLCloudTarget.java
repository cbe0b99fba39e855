/*
 * PRD is ordinal 0 and STG ordinal 1, in declaration order.
 */
package com.mivaren.apis.objects;

/**
 * The cloud an app talks to, named in its manifest: production or staging.
 */
public enum TLCloudTarget {
    PRD,
    STG,
}
