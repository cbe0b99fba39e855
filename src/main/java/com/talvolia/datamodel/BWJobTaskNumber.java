/*
 * Adds a double value to the shared task fields, read from NumberValue when built; setCurrentValue
 * changes only this object's field, not the TLJobTask.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobTask;

/**
 * A number task.
 */
public class BWJobTaskNumber extends BWJobTask {
    private double currentValue;

    public BWJobTaskNumber(TLJobTask task) {
        super(task);
        currentValue = task.NumberValue();
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }
}
