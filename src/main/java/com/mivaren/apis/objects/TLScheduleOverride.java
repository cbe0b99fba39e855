package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TLScheduleOverride extends TLBase {
	private static final String TAG = "TLScheduleOverride";

	private TLScheduleOverride(String json) { super(json); }

	/**
	 * unique id associated with the schedule override
	 */
	public UUID Id() {
		return GetUuid("id");
	}

	/**
	 * organization id for the schedule override
	 */
	public int OrgId() {
		// Only the first element of "orgs" is read. A missing or empty array, or a missing orgId,
		// logs a warning and yields 0.
		try {
			JSONArray orgs = jsonObj.getJSONArray("orgs");
			JSONObject obj = orgs.getJSONObject(0);
			return obj.getInt("orgId");
		} catch (JSONException e) {
			TLDiag.w(TAG, "Excpetion reading override org id");
		}
		return 0;
	}

	/**
	 * timestamp of the override
	 */
	public long Time() { return jsonObj.optLong("time", 0); }

	/**
	 * type of override
	 */
	public String Type() {
		return jsonObj.optString("eventTypeId", "");
	}
}
