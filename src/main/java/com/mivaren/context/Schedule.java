/*
 * Holds a schedule as fields of the inherited JSON object: the public constructor writes org id,
 * label, active flag, creation time, time zone and a random id, and the getters read them back
 * with defaults when a key is absent. Entries are stored as a JSON array that the setter rebuilds
 * in full, and the getter parses that array into new entry objects on each call. Equality compares
 * label, active flag, time zone and the entries as an unordered collection, so org id, creation
 * time and id do not affect it.
 */
package com.mivaren.context;

import com.mivaren.apis.objects.TLBase;
import com.mivaren.apis.objects.TLScheduleEntry;
import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class Schedule extends TLBase {
	private static final String TAG = "Schedule";
	
	/**
	 * A JSONException from any put is logged and skips the remaining puts, so later keys such as
	 * the id may be left unset.
	 */
	public Schedule(int orgId, String label, boolean active, TimeZone timeZone) {
		try {
			jsonObj.put("orgId", orgId);
			jsonObj.put("label", label);
			jsonObj.put("isActive", active);
			jsonObj.put("time", System.currentTimeMillis());
			SetTimezone("timeZone", timeZone);
			SetUuid("id", UUID.randomUUID());
		}
		catch (JSONException e) {
			TLDiag.w(TAG, "Exception in ctor", e);
		}
	}
	
	private Schedule(String jsonStr) {
		super(jsonStr);
	}
	
	/**
	 * Matches each source entry against a clone of the given list and removes the matched element
	 * from both, so a duplicate must be matched by a duplicate: [A, A] against [A, B] fails when
	 * the second A finds no partner. Entries() returns a fresh list, so removing from it leaves
	 * the stored JSON untouched.
	 */
	private boolean EntriesEqual(ArrayList<TLScheduleEntry> compEntries) {
		ArrayList<TLScheduleEntry> srcEntries = Entries();
		if (compEntries.size() != srcEntries.size())
			return false;
		
		// Cloned so that removals do not change the caller's list.
		ArrayList<TLScheduleEntry> compEntriesClone = (ArrayList<TLScheduleEntry>)(compEntries.clone());
		Iterator<TLScheduleEntry> srcIter = srcEntries.iterator();
		while (srcIter.hasNext()) {
			TLScheduleEntry entry = srcIter.next();
			boolean found = false;
			Iterator<TLScheduleEntry> compIter = compEntriesClone.iterator();
			while (compIter.hasNext()) {
				if (entry.equals(compIter.next())) {
					compIter.remove();
					found = true;
					break;
				}
			}
			if (!found)
				return false;
			
			srcIter.remove();
		}
		
		// here, all entries checked out to be equal
		return (compEntriesClone.size() == 0) && (srcEntries.size() == 0);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;
	    
	    Schedule other = (Schedule)o;
	    if (!Label().equals(other.Label()))
	    	return false;
	    if (Active() != other.Active())
	    	return false;
	    if (!TimeZone().equals(other.TimeZone()))
	    	return false;
	    if (!EntriesEqual(other.Entries()))
	    	return false;
	    
	    return true;
	}
	
	// Hashes what equals compares, leaving out the entries, whose order equals ignores.
	@Override
	public int hashCode() {
		return Objects.hash(Label(), Active(), TimeZone());
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" Schedule{ ");
		sb.append('\n');
		sb.append(" OrgId: ");
		sb.append(OrgId());
		sb.append('\n');
		sb.append(" Label: ");
		sb.append(Label());
		sb.append('\n');
		sb.append(" Active: ");
		sb.append(Active());
		sb.append('\n');
		sb.append(" TimeZone ");
		sb.append(TimeZone().toString());
		sb.append('\n');
		sb.append(" Entries [");
		sb.append('\n');
		ArrayList<TLScheduleEntry> entries = Entries();
		for (TLScheduleEntry entry : entries) {
			sb.append("         ");
			sb.append(entry.toString());
			sb.append('\n');
		}
		sb.append(" ]");
		sb.append('\n');
		sb.append("}");

		return sb.toString();
	}
	
	public int OrgId() {
		return jsonObj.optInt("orgId", 0);
	}
	
	/**
	 * Replaces any stored entries with the serialised form of the given list, keeping its order.
	 */
	public void Entries(ArrayList<TLScheduleEntry> entries) {
		JSONArray jsonEntries = new JSONArray();
		for (TLScheduleEntry entry : entries)
			jsonEntries.put(entry.ToJson());
		try {
			jsonObj.put("scheduleEntries", jsonEntries);
		}
		catch (JSONException e) {
			TLDiag.w(TAG, "Exception setting schedule entries", e);
		}
	}
	
	public ArrayList<TLScheduleEntry> Entries() {
		ArrayList<TLScheduleEntry> entryList = new ArrayList<TLScheduleEntry>();
		try {
			// Throws when the key is absent, so a schedule without entries yields an empty list
			// after a logged warning.
			JSONArray jsonArray = jsonObj.getJSONArray("scheduleEntries");
			int numEntries = jsonArray.length();
			for (int i=0; i<numEntries; i++) {
				entryList.add(new TLScheduleEntry(jsonArray.getJSONObject(i)));
			}
		}
		catch (JSONException e) {
			TLDiag.w(TAG, "Exception getting schedule entries", e);
		}
		return entryList;
	}
	
	public boolean Active() {
		return jsonObj.optBoolean("isActive", false);
	}
	
	public TimeZone TimeZone() {
		return GetTimezone("timeZone", 0L);
	}
	
	public String Label() {
		return jsonObj.optString("label", "");
	}
}
