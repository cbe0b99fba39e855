/*
 * Static helpers with no state. builder concatenates the two strings into a new StringBuilder.
 * addRow adds the row under the given tag but leaves it to the caller to add the returned
 * DividerFragment, so the divider appears only if the caller adds it.
 */
package com.talvolia.activities;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.activity.KeyboardHost;
import app.job.detail.DividerFragment;
import app.job.detail.TextRowFragment;

/**
 * Code the screens share: a string builder from two texts, and the settings rows (a text row, and a row added
 * to its container followed by its divider).
 */
public class SettingsHelper {

    public static StringBuilder builder(String first, String second) {
        // StringBuilder.append appends the text "null" for a null String argument.
        return new StringBuilder().append(first).append(second);
    }

    /**
     * A text row with the string's text.
     */
    public static TextRowFragment textRow(KeyboardHost host, int textId, int id, boolean hasArrow) {
        return TextRowFragment.newInstance(id, host.getResources().getString(textId), hasArrow);
    }

    /**
     * Adds the row to the container and returns the divider that goes under it.
     */
    public static Fragment addRow(ViewGroup container, KeyboardHost host, Fragment row, String tag) {
        host.addFragment(container.getId(), row, tag);
        return new DividerFragment();
    }
}
