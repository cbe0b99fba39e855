/*
 * Implements a callback interface and keeps the activity passed to its constructor in a public
 * field.
 */
package app.job.detail;

import b.m.b.d_2;
import c.e.a.c.h.b_2;

public class ActivityCallbacks implements b_2.b_3 {
    public d_2 activity;

    public ActivityCallbacks(final d_2 activity) {
        this.activity = activity;
    }
}
