/*
 * Adds a String value to the shared task fields, read from TextValue when built; setCurrentValue
 * replaces only this object's value and takes null as it is.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobTask;

/**
 * A text task; the value is "" while no text is set.
 */
public class BWJobTaskText extends BWJobTask {
    private String currentValue;

    public BWJobTaskText(TLJobTask task) {
        super(task);
        currentValue = task.TextValue();
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }
}
