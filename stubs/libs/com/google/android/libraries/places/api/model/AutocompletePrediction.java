package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

/**
 * Stand-in for Google Places' AutocompletePrediction, which no registry serves: a place matching a
 * query; the texts carry the given style over the part that matches the query.
 */
public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;
    private final Integer distanceMeters;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String query,
                                  Integer distanceMeters) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.query = query;
        this.distanceMeters = distanceMeters;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Null when the request had no origin.
     */
    public Integer getDistanceMeters() {
        return distanceMeters;
    }

    public SpannableString getFullText(CharacterStyle style) {
        return highlight(secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText, style);
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return highlight(primaryText, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return highlight(secondaryText, style);
    }

    private SpannableString highlight(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        // Only the first match of the query is highlighted, found here rather than taken from
        // server match ranges as in the real class; the query is used as given, so one with
        // capitals never matches.
        int start = text.toLowerCase(Locale.ROOT).indexOf(query);
        if (style != null && start >= 0 && !query.isEmpty()) {
            spannable.setSpan(CharacterStyle.wrap(style), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
