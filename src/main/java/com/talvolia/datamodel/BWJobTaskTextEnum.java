/*
 * Keeps the chosen text, read from TextValue, and the list of allowed texts, read from Values,
 * when built. setCurrentValue stores any text without checking it against getValues, and only this
 * object's field changes.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobTask;

import java.util.List;

/**
 * A task whose value is one of a list of texts; the value is "" while none is chosen.
 */
public class BWJobTaskTextEnum extends BWJobTask {
    private String currentValue;
    private final List<String> values;

    public BWJobTaskTextEnum(TLJobTask task) {
        super(task);
        currentValue = task.TextValue();
        values = task.Values();
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public List<String> getValues() {
        return values;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }
}
