/*
 * Wraps vendor data JSON held by TLBase and pulls the vendor id out of its nested
 * "vendorDataInterface" object.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class TLVendorData extends TLBase
{
    private static final String TAG = "TLVendorData";

    public TLVendorData(JSONObject jsonObj)
    {
        super(jsonObj);
    }

    public TLVendorData (String jsonStr)
    {
        super (jsonStr);
    }

    public String VendorId()
    {
        // A missing or non-object "vendorDataInterface" gives null. Otherwise its "id" is read
        // with null as the fallback.
        var jo = jsonObj.optJSONObject("vendorDataInterface");
        //noinspection DataFlowIssue
        return jo != null ? optString(jo, "id", null) : null;
    }
}
