/*
 * Wraps a JSON object and classifies it by its "__typename" field into the Typename enum, mapping
 * any other or absent value to unknown.
 */
package com.mivaren.context;

import com.mivaren.apis.objects.TLBase;

import org.json.JSONObject;

public class TriggerEvent extends TLBase
{
	private static final String TAG = "TriggerEvent";

	public enum Typename
	{
		telematicsEvent,
		geoFence,
		unknown
	}
	
    private String TypenameStr()
    {
    	return TLBase.optString(jsonObj, "__typename", "");
	}
    
    public Typename Typename()
    {
    	// Matching is case-sensitive, so "geoFence" maps to unknown.
    	switch (TypenameStr()) {
    	case "TelematicsEvent": return Typename.telematicsEvent;
    	case "GeoFence": return Typename.geoFence;
    	default: return Typename.unknown;
    	}
	}
	
	public TriggerEvent(JSONObject obj)
	{
		super(obj);
	}

	public TriggerEvent(String str)
	{
		super(str);
	}
}
