/*
 * Describes a user's vehicle: a UUID, label, vehicle class id, and active and default flags, all
 * stored in the JSON object inherited from TLBase. Equality compares these five values.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.UUID;

import org.json.JSONException;

public class TLVehicle extends TLBase
{
    private static final String TAG = "TLVehicle";

    public TLVehicle(UUID id, String label, String vehicleClassId, boolean isActive, boolean isDefault)
    {
        super();
        try
        {
            //noinspection ConstantConditions
            SetUuid("id", id);
            jsonObj.put("vehicleClassId", vehicleClassId);
            jsonObj.put("label", label);
            // If any put throws, the keys after it stay unset, and the boolean getters then report
            // false.
            jsonObj.put("isActive", isActive);
            jsonObj.put("isDefault", isDefault);
        }
        catch (JSONException e)
        {
            TLDiag.w(TAG, "Exception in ctor", e);
        }
    }

    public boolean Active()
    {
        // A missing or non-boolean value reads as false.
        return jsonObj.optBoolean("isActive", false);
    }

    public boolean Default()
    {
        return jsonObj.optBoolean("isDefault", false);
    }

    public UUID Id()
    {
        return GetUuid("id");
    }

    public String Label()
    {
        return jsonObj.optString("label", "");
    }

    public String VehicleClassId()
    {
        return jsonObj.optString("vehicleClassId", "");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        var other = (TLVehicle) o;
        // The double negation means true only when the id, label, class id and both flags all
        // match.
        return !(!this.Id().equals(other.Id())
                 || !this.Label().equals(other.Label())
                 || !this.VehicleClassId().equals(other.VehicleClassId())
                 || this.Active() != other.Active()
                 || this.Default() != other.Default());

    }

    @Override
    public String toString()
    {
        // Shows the full JSON text, so every stored key appears, not just the compared ones.
        return "TLVehicle{ " + this.ToJsonStr() + " }";
    }

    /**
     * Private, so it can only be called from inside this class.
     */
    private TLVehicle(String jsonStr)
    {
        super(jsonStr);
    }
}
