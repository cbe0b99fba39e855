/*
 * Adds a boolean value to the shared task fields, read from BooleanValue when built;
 * setCurrentValue changes only this object's field, not the TLJobTask it came from.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobTask;

/**
 * A yes/no task (a checkbox).
 */
public class BWJobTaskBoolean extends BWJobTask {
    private boolean currentValue;

    public BWJobTaskBoolean(TLJobTask task) {
        super(task);
        currentValue = task.BooleanValue();
    }

    public boolean getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(boolean currentValue) {
        this.currentValue = currentValue;
    }
}
