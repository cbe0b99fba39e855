/*
 * Pairs an activity-event code (started, stopped, updated, removed or finalized) with the
 * TLActivity it concerns. TLActivityListener.OnEvent receives it, and its fields are set only by
 * the constructor.
 */
package com.mivaren.apis.objects;

public class TLActivityEvent {
    public static final int ACTIVITY_STARTED = 0; //!< Activity Started
    public static final int ACTIVITY_STOPPED = 1; //!< Activity Stopped
    public static final int ACTIVITY_UPDATED = 2; //!< Activity Updated
    public static final int ACTIVITY_REMOVED = 3; //!< Activity Removed
    public static final int ACTIVITY_FINALIZED = 4; //!< Activity Finalized

    private int type;
    /**
     * Must be non-null: equals, hashCode and toString all call methods on it.
     */
    private TLActivity activity;

    public TLActivity Activity() {
        return activity;
    }

    public int Type() {
        return type;
    }

    public String TypeStr() {
        // Codes outside 0..4 produce an empty string, which toString then prints.
        switch(type) {
            case ACTIVITY_STARTED:
                return "ACTIVITY_STARTED";
            case ACTIVITY_STOPPED:
                return "ACTIVITY_STOPPED";
            case ACTIVITY_UPDATED:
                return "ACTIVITY_UPDATED";
            case ACTIVITY_REMOVED:
                return "ACTIVITY_REMOVED";
            case ACTIVITY_FINALIZED:
                return "ACTIVITY_FINALIZED";
            default:
                return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TLActivityEvent)) return false;

        TLActivityEvent that = (TLActivityEvent) o;

        if (type != that.type) return false;
        return activity.equals(that.activity);
    }

    @Override
    public int hashCode() {
        // Combines type and the activity's hash with the multiply-by-31 step, consistent with
        // equals comparing the same two values.
        int result = type;
        result = 31 * result + activity.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TLActivityEvent{" +
                "activity=" + activity.toString() +
                ", type=" + TypeStr() +
                '}';
    }

    public TLActivityEvent(final int type, final TLActivity activity) {
        this.type = type;
        this.activity = activity;
    }

}
