/*
 * Reads a job from the JSON held in the inherited jsonObj: each getter looks it up on call and
 * turns a missing or malformed field into a default instead of throwing. Strings fall back to "",
 * counts and ids to 0, flags to false, nested identities to one built from "{}", and lists to the
 * entries parsed before the first bad one. Server ids for priority, progress, state, sort field
 * and type map to enums through case-sensitive switches, each with a fallback constant. The
 * trigger, telematics event and geofence readers differ by returning null when their object is
 * absent.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess,unused")
public class TLJob extends TLBase {
	private static final String TAG = "TLJob";

	public enum Hierarchy { main, sub }

	public enum Update { user, system }

	/**
	 * A missing priority gives "", which Priority(String) turns into low.
	 */
	private String JobPriorityId() { return optString(jsonObj, "jobPriorityId", ""); }
	/**
	 * A missing progress gives "", so Progress() reads it as backlog.
	 */
	private String JobProgressId() { return optString(jsonObj, "jobProgressId", ""); }

	public enum Progress { backlog, ready, progressing, done }
	/**
	 * The enum type, this method and the static parser share the name Progress; Java keeps type
	 * and method names apart, and the String argument picks the static overload.
	 */
	public Progress Progress() { return Progress(JobProgressId()); }

	public enum Priority { low, medium, high }
	/**
	 * Same pattern as Progress(): the no-argument call reads the stored id and hands it to the
	 * static String overload.
	 */
	public Priority Priority() { return Priority(JobPriorityId()); }
	/**
	 * Unknown or empty keys map to low. A null key would throw NullPointerException from the
	 * string switch.
	 */
	public static Priority Priority(String key) {
		// Matching is case-sensitive: "High" gives high, but "high" or "HIGH" falls through to
		// low.
		switch (key) {
			case "Low":    return Priority.low;
			case "Medium": return Priority.medium;
			case "High":   return Priority.high;
		}
		return Priority.low;
	}

	/**
	 * This is the inverse of Priority(String), so a value written with it reads back as the same
	 * enum. The trailing return is only reached if a constant is added without a case.
	 */
	public static String PriorityId(Priority state) {
		// Switching on a null enum throws NullPointerException, so callers must pass a constant.
		switch (state) {
			case low:    return "Low";
			case medium: return "Medium";
			case high:   return "High";
		}
		return "Low";
	}

	/**
	 * "InProgress" maps to progressing. Any unknown or empty key falls back to backlog.
	 */
	public static Progress Progress(String key) {
		// Ids must match exactly: "InProgress" gives progressing, while "inProgress" or "In
		// Progress" end as backlog.
		switch (key) {
			case "Backlog":    return Progress.backlog;
			case "Ready":      return Progress.ready;
			case "InProgress": return Progress.progressing;
			case "Done":       return Progress.done;
		}
	    return Progress.backlog;
	}

  /**
   * This is the inverse of Progress(String). Keep the two in step when adding a state.
   */
  public static String ProgressId(Progress state) {
    // As in PriorityId, a null state throws here rather than returning "Backlog".
    switch (state) {
      case backlog:    return "Backlog";
      case ready: return "Ready";
      case progressing:      return "InProgress";
      case done:       return "Done";
    }
    return "Backlog";
  }


	/** Job state as sent by UpdateJobState; StateId gives its server id. */
	public enum State { active, archived }

	/**
	 * Only archived has a case; active, and any constant added later, falls out of the switch and
	 * gives "Active".
	 */
	public static String StateId(State state) {
		switch (state) {
			case archived: return "Archived";
		}
		return "Active";
	}

	/** Sort field of a job query; SortById gives the server field name. */
	public enum SortBy { createdAt, updatedAt, dueDate }

	/**
	 * createdAt has no case of its own and comes from the fallback, so a new constant without a
	 * case would also sort by createdAt.
	 */
	public static String SortById(SortBy sortBy) {
		switch (sortBy) {
			case updatedAt: return "updatedAt";
			case dueDate:   return "dueDate";
		}
		return "createdAt";
	}

	public enum SortOrder { ascending, descending }

	/**
	 * A JSONException on a missing array or a malformed entry stops the loop and returns only the
	 * entries parsed so far. It never returns null. Each entry wraps its data under "address".
	 */
	public ArrayList<TLAddress> Addresses() {
		ArrayList<TLAddress> list = new ArrayList<>();
		try {
			JSONArray array = jsonObj.getJSONArray("addresses");
			int cnt = array.length();
			for (int ii= 0; ii < cnt; ++ii) {
				JSONObject o = array.getJSONObject(ii);
				list.add(new TLAddress(o.getJSONObject("address")));
			}
		} catch(JSONException ignored) {}
		return list;
	}

	/**
	 * Each assignee entry wraps its data under "identity". The first malformed entry ends parsing
	 * with a partial list.
	 */
	public ArrayList<TLIdentityHuman> Assignees() {
		ArrayList<TLIdentityHuman> list = new ArrayList<>();
		try {
			JSONArray array = jsonObj.getJSONArray("jobAssignees");
			int cnt = array.length();
			for (int ii= 0; ii < cnt; ++ii) {
				JSONObject o = array.getJSONObject(ii);
				list.add(new TLIdentityHuman(o.getJSONObject("identity")));
			}}
		catch(JSONException ignored) {}
		return list;
	}

	/**
	 * Each entry wraps its data under "file". The first malformed entry ends parsing with a
	 * partial list.
	 */
	public ArrayList<TLAttachment> Attachments() {
		ArrayList<TLAttachment> list = new ArrayList<>();
		try {
			JSONArray array = jsonObj.getJSONArray("files");
			int cnt = array.length();
			for (int ii= 0; ii < cnt; ++ii) {
				JSONObject o = array.getJSONObject(ii);
				list.add(new TLAttachment(o.getJSONObject("file")));
			}}
		catch(JSONException ignored) { }
		return list;
	}

	/**
	 * Each date getter hands getTimeStamp a time field and its zone field, and the names vary,
	 * e.g. createdAt with createdAtTimeZone but startTime with startTimeZone.
	 */
	public long CreatedDate() { return getTimeStamp("createdAt", "createdAtTimeZone"); }

	public TLIdentityHuman CreatorIdentity() {
		// A missing object gives an empty identity instead of null, so callers need no null check.
		try { return new TLIdentityHuman(jsonObj.getJSONObject("creatorIdentity")); }
		catch(JSONException e) { return new TLIdentityHuman("{}"); }
	}

	/**
	 * Same "{}" fallback as CreatorIdentity; HasCustomer reads a separate flag on the job, not
	 * this object.
	 */
	public TLIdentityHuman CustomerIdentity() {
		try { return new TLIdentityHuman(jsonObj.getJSONObject("customerIdentity")); }
		catch(JSONException e) { return new TLIdentityHuman("{}"); }
	}

	public String Description() { return optString(jsonObj, "description", ""); }

	/**
	 * Follows the same rule: an identity over "{}" when the object is absent.
	 */
	public TLIdentityHuman DispatcherIdentity() {
		try { return new TLIdentityHuman(jsonObj.getJSONObject("dispatcherIdentity")); }
		catch(JSONException e) { return new TLIdentityHuman("{}"); }
	}

	public long DueDate() { return getTimeStamp("dueDate", "dueDateTimeZone"); }
	public TimeZone DueTimeZone() { return GetTimeZoneIfExist("dueDateTimeZone"); }

	public long EndDate() { return getTimeStamp("endTime", "endTimeZone"); }
	/**
	 * Estimate keys put Estimate last on both names, so endTimeEstimate pairs with
	 * endTimeZoneEstimate, and each key must match the JSON exactly.
	 */
	public long EndTimeEstimate() { return getTimeStamp("endTimeEstimate", "endTimeZoneEstimate"); }
	public TimeZone EndTimeZone() { return GetTimeZoneIfExist("endTimeZone"); }
	public TimeZone EndTimeZoneEstimate() { return GetTimeZoneIfExist("endTimeZoneEstimate"); }

	/**
	 * A vehicle identity with the same "{}" fallback; HasEntity is read from the job's own flag,
	 * not from this object.
	 */
	public TLIdentityVehicle EntityIdentity() {
		try { return new TLIdentityVehicle(jsonObj.getJSONObject("entityIdentity")); }
		catch(JSONException e) { return new TLIdentityVehicle("{}"); }
	}

	/**
	 * Unlike the string getters, this returns null rather than "" when the fence or its id is
	 * absent.
	 */
	public String GeoFenceCollectionID() {
		try { return jsonObj.getJSONObject("geoFenceCollection").getString("id"); }
		catch(JSONException e) { return null; }
	}

	/**
	 * Like GeoFenceCollectionID, this is null when "geoFence" or its "id" is missing.
	 */
	public String GeoFenceID() {
		try { return jsonObj.getJSONObject("geoFence").getString("id"); }
		catch(JSONException e) { return null; }
	}

	/**
	 * Every flag defaults to false, so a missing flag and an explicit false cannot be told apart.
	 */
	public boolean HasCustomer() { return jsonObj.optBoolean("hasCustomer", false); }
	public boolean HasEntity() { return jsonObj.optBoolean("hasEntity", false); }
	public boolean HasJourneyCreator() { return jsonObj.optBoolean("hasJourneyCreator", false); }
	public boolean HasTimeEstimate() { return jsonObj.optBoolean("hasTimeEstimate", false); }


	/**
	 * optInt gives 0 when "id" is absent or not numeric.
	 */
	public int Id() { return jsonObj.optInt("id"); }


	public boolean IsLockedForAssigneeOnDone() { return jsonObj.optBoolean("isLockedForAssigneeOnDone", false); }
	public boolean IsOffsite() { return jsonObj.optBoolean("isOffsite", false); }
	public boolean IsReadableByCustomer() { return jsonObj.optBoolean("isReadableByCustomer", false); }
	public boolean IsSchedulable() { return jsonObj.optBoolean("isSchedulable", false); }
	public boolean IsSystemAutoUpdate() { return jsonObj.optBoolean("isSystemAutoUpdate", false); }
	public boolean IsVehicleRequired() { return jsonObj.optBoolean("isVehicleRequired", false); }
	public boolean IsWritableByCustomer() { return jsonObj.optBoolean("isWritableByCustomer", false); }

	/**
	 * Returns the color text as stored, "" when absent, so code parsing it as a color has to
	 * handle the empty case.
	 */
	public String JobBackgroundColor() { return optString(jsonObj, "jobBackgroundColor", ""); }

	public String JobFontColor() { return optString(jsonObj, "jobFontColor", ""); }

	/**
	 * Each element is passed whole to TLJobTask.newInstance, without unwrapping a nested key.
	 */
	public List<TLJobTask> JobTasks() {
		ArrayList<TLJobTask> list = new ArrayList<>();
		try {
			JSONArray array = jsonObj.getJSONArray("tasks");
			int cnt = array.length();
			for (int ii= 0; ii < cnt; ++ii) {
				JSONObject o = array.getJSONObject(ii);
				list.add(TLJobTask.newInstance(o));
			}}
		catch(JSONException ignored) { }
		return list;
	}

	public enum Type { job, checklist, tasklist, infoRequest, activity, survey, notification, link, file }
	public Type Type() {
		// Matching is case-sensitive. Any unrecognised id, including "job" and the "job" default
		// from jobTypeId(), falls through to Type.job.
		switch (jobTypeId()) {
			// Server ids differ from enum names in case and length, e.g. "checkList" is checklist
			// and "informationRequest" is infoRequest.
			case "checkList":   return Type.checklist;
			case "taskList":    return Type.tasklist;
			case "informationRequest": return Type.infoRequest;
			case "activity":    return Type.activity;
			case "survey":      return Type.survey;
			case "notification":return Type.notification;
			case "link":        return Type.link;
			case "file":        return Type.file;
			case "job":  // fall through
		}
		return Type.job;
	}

	public TLTelematicsEvent JobTelematicsEvent() {
		// The trigger object is parsed twice: first to read its source's type name, then that
		// source again as a TLTelematicsEvent. Any other trigger type, or no trigger, gives null.
		TLTriggerEvent trigger = JobTriggerEvent();
		if (trigger != null) {
			if (trigger.Typename() == TLTriggerEvent.Typename.telematicsEvent) {
				try { return new TLTelematicsEvent(jsonObj.getJSONObject("jobTriggerEvent").getJSONObject("source")); }
				catch (JSONException e) { return null; }
			} }
			return null;
	}

	/**
	 * optInt gives 0 when the field is missing or not numeric, as it also does for Order and
	 * TimeEstimateMinutes.
	 */
	public int JobTemplateId() { return jsonObj.optInt("jobTemplateId"); }

	/**
	 * Unlike the identity getters, this returns null on a missing trigger, and JobTelematicsEvent
	 * depends on that null check.
	 */
	public TLTriggerEvent JobTriggerEvent() {
		try { return new TLTriggerEvent(jsonObj.getJSONObject("jobTriggerEvent")); }
			catch (JSONException e) { return null; }
	}

	public ArrayList<TLJobLink> Links() {
		ArrayList<TLJobLink> list = new ArrayList<>();
		try {
			// Link entries are passed whole to TLJobLink, not unwrapped.
			JSONArray array = jsonObj.getJSONArray("jobLinks");
			int cnt = array.length();
			for (int ii = 0; ii < cnt; ++ii) {
				JSONObject o = array.getJSONObject(ii);
				list.add(new TLJobLink(o));
			}
		}
		catch(JSONException ignored) { }
		return list;
	}

	public int Order() { return jsonObj.optInt("order"); }

	/**
	 * Any failure, such as a missing "org", yields 0.
	 */
	public int OrgId() {
		try { return jsonObj.getJSONObject("org").optInt("id"); }
		catch (Exception e) { return 0; }
	}
	/**
	 * Gives "" on any failure, including a missing "org", matching OrgId's 0.
	 */
	public String OrgName() {
		try { return optString(jsonObj.getJSONObject("org"),"name", ""); }
		catch (Exception e) { return ""; }
	}
	/**
	 * org.json's optDouble without a default returns NaN when the key is missing, not 0.
	 */
	public double Price() { return jsonObj.optDouble("price"); }
	/**
	 * Read separately from Price, so a currency can be present while Price is NaN, or the reverse.
	 */
	public String PriceCurrencyId() { return optString(jsonObj, "priceCurrencyId", ""); }
	public String ShortTitle() { return optString(jsonObj, "shortTitle", ""); }

	public long StartDate() { return getTimeStamp("startTime", "startTimeZone"); }
	public long StartTimeEstimate() { return getTimeStamp("startTimeEstimate", "startTimeZoneEstimate"); }
	public TimeZone StartTimeZone() { return GetTimeZoneIfExist("startTimeZone"); }
	public TimeZone StartTimeZoneEstimate() { return GetTimeZoneIfExist("startTimeZoneEstimate"); }

	public ArrayList<TLTag> Tags() {
		ArrayList<TLTag> list = new ArrayList<>();
		try {
			JSONArray array = jsonObj.getJSONArray("tags");
			int cnt = array.length();
			for (int ii = 0; ii < cnt; ++ii) {
				JSONObject o = array.getJSONObject(ii);
				// Each entry wraps its data under "tag". The first malformed entry ends parsing
				// with a partial list.
				list.add(new TLTag(o.getJSONObject("tag")));
			}

		}
		catch(JSONException ignored) { }
		return list;
	}
	public int TimeEstimateMinutes() { return jsonObj.optInt("timeEstimateMinutes"); }
	/**
	 * Title and ShortTitle are separate fields, and neither falls back to the other.
	 */
	public String Title() { return optString(jsonObj, "title", ""); }
	public long UpdatedDate() { return getTimeStamp("updatedAt", "updatedAtTimeZone"); }
	public String getUrl() { return optString(jsonObj,"url", ""); }

	public String jobTypeId() { return optString(jsonObj, "jobTypeId", "job"); }

	public TLJob(String json) { super(json); }
	public TLJob(JSONObject jso) { super(jso); }
}
