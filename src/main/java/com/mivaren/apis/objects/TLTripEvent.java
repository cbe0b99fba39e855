/*
 * Wraps a trip event's JSON object, kept by TLBase, and reads its id from it.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class TLTripEvent extends TLBase
{
	private static final String TAG = "TLTripEvent";

	public String GetId()
	{
		// optString yields an empty string when "id" is absent.
		return jsonObj.optString("id");
	}

	public TLTripEvent(JSONObject jsonObj)
	{
		super (jsonObj);
	}

	public TLTripEvent (String jsonStr)
	{
		super (jsonStr);
	}
}
