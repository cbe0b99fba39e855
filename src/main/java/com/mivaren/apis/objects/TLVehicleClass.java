/*
 * Describes a vehicle class within a region: id, region id, region label, label, and a minimum and
 * maximum weight. All are kept in the JSON object inherited from TLBase and read back with
 * defaults. Equality compares every value except the region label.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import org.json.JSONException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TLVehicleClass extends TLBase
{
    private static final String TAG = "TLVehicleClass";

    public TLVehicleClass(String id,
          String regionId,
          double minWeight,
          double maxWeight,
          String regionLabel,
          String label)
    {
        super();
        try
        {
            jsonObj.put("id", id);
            jsonObj.put("regionId", regionId);
            // A NaN or infinite weight makes put throw. The catch below logs it, and the keys
            // after that one stay unset and read back as defaults.
            jsonObj.put("minWeight", minWeight);
            jsonObj.put("maxWeight", maxWeight);
            jsonObj.put("regionLabel", regionLabel);
            jsonObj.put("label", label);
        }
        catch (JSONException e)
        {
            TLDiag.w(TAG, "Failed to create vehicle", e);
        }
    }

    public String Id()
    {
        return jsonObj.optString("id", "");
    }

    public String Label()
    {
        return jsonObj.optString("label", "");
    }

    public double MaxWeight()
    {
        // A missing weight reads as 0, so a class built from JSON without weights compares equal
        // to one with weights of 0.
        return jsonObj.optDouble("maxWeight", 0);
    }

    public double MinWeight()
    {
        return jsonObj.optDouble("minWeight", 0);
    }

    public String RegionLabel()
    {
        return jsonObj.optString("regionLabel", "");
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
        var other = (TLVehicleClass) o;
        // True only when id, label, region id and both weights match; the region label is ignored.
        return !(!this.Id().equals(other.Id())
                 || !this.Label().equals(other.Label())
                 || !this.regionId().equals(other.regionId())
                 || this.MinWeight() != other.MinWeight()
                 || this.MaxWeight() != other.MaxWeight());

    }

    public String regionId()
    {
        // Unlike the other getters, this passes no explicit default, so org.json returns an empty
        // string when the key is absent.
        return jsonObj.optString("regionId");
    }

    @Override
    public String toString()
    {
        // Prints the full JSON text, including the region label that equals ignores.
        return "TLVehicleClass{ " + this.ToJsonStr() + " }";
    }

    public TLVehicleClass(String jsonStr)
    {
        super(jsonStr);
    }
}
