/*
 * Adds a nullable Boolean value to the org field copy: the constructor reads it from the SDK
 * object, and the setter writes only this object's field.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLOrgFieldBoolean;

/**
 * A yes/no organization field. The value is null while the identity has none set.
 */
public class BWOrgFieldBoolean extends BWOrgField {
    private Boolean currentValue;

    public BWOrgFieldBoolean(TLOrgFieldBoolean orgField) {
        super(orgField);
        currentValue = orgField.CurrentValue();
    }

    public Boolean getCurrentValue() {
        return currentValue;
    }

    /**
     * The setter takes a primitive, so once a value is set it can no longer go back to null.
     */
    public void setCurrentValue(boolean currentValue) {
        this.currentValue = currentValue;
    }
}
