/*
 * Adds a long value to the shared task fields, read from DateValue when built; setCurrentValue
 * changes only this object's field, not the TLJobTask it came from.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobTask;

/**
 * A date task; the value is a timestamp, 0 while no date is set.
 */
public class BWJobTaskDate extends BWJobTask {
    private long currentValue;

    public BWJobTaskDate(TLJobTask task) {
        super(task);
        currentValue = task.DateValue();
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }
}
