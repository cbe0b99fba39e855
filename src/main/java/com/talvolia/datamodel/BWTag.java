/*
 * Holds a tag's name and colour, which are either given directly or parsed from the SDK tag's
 * colour string.
 */
package com.talvolia.datamodel;

import android.graphics.Color;

import com.mivaren.apis.objects.TLTag;

/**
 * A tag on a job: its name and its colour as an ARGB int.
 */
public class BWTag {
    private final String name;
    private final int color;

    public BWTag(String name, int color) {
        this.name = name;
        this.color = color;
    }

    /**
     * A colour the server sends that Color.parseColor cannot read shows as gray.
     */
    public BWTag(TLTag tag) {
        name = tag.Name();
        int parsed;
        try {
            // parseColor reads forms such as "#RRGGBB" or "#AARRGGBB". Any other string throws
            // IllegalArgumentException, and the tag falls back to gray.
            parsed = Color.parseColor(tag.Color());
        } catch (IllegalArgumentException e) {
            parsed = Color.GRAY;
        }
        color = parsed;
    }
}
