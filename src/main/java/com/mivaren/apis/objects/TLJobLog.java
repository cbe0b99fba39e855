/*
 * Wraps one job-log entry's JSON and reads its fields, each falling back to 0, an empty object or
 * an empty list when the key is missing. Type() turns the "jobLogTypeId" text into a Type
 * constant. newInstance switches on that constant to rebuild the entry as the subclass that knows
 * the shape of its before and after values. Those subclasses read the values through the protected
 * ValueBefore and ValueAfter. Entries of a type that has no subclass stay plain TLJobLog objects.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * One entry of a job's activity log: what changed on which job, when, and by whom. The value before
 * and after the change are kept as JSON objects ("valueBefore", "valueAfter") that the typed
 * subclasses read; newInstance picks the subclass from Type().
 */
public class TLJobLog extends TLBase {

  private static final String TAG = "TLJobLog";

  /**
   * The kind of change, read from "jobLogTypeId" (the constant name with its first letter upper
   * case, e.g. "AssigneeAdded"). The declaration order is relied on by callers that map the
   * ordinal, so new constants go before unknown only with those callers.
   */
  public enum Type {
    created,
    updated,
    deleted,
    assigneeAdded,
    assigneeRemoved,
    customerAdded,
    customerRemoved,
    dispatcherChanged,
    entityAdded,
    entityRemoved,
    priorityChanged,
    progressChanged,
    commentAdded,
    fileAdded,
    startTimeSet,
    startTimeCleared,
    endTimeSet,
    endTimeCleared,
    dueDateSet,
    dueDateCleared,
    taskValueSet,
    taskValueCleared,
    linkAdded,
    startTimeEstimateSet,
    startTimeEstimateCleared,
    endTimeEstimateSet,
    endTimeEstimateCleared,
    unknown,
  }

  /**
   * The before or after value of a change.
   */
  public static class Value extends TLBase {
    public Value() {
      super();
    }

    public Value(JSONObject jObj) {
      super(jObj);
    }
  }

  /**
   * An absent value gives an empty Value, never null.
   */
  protected Value ValueAfter() {
    // Each call wraps the JSON again and nothing is cached, so a subclass getter that reads both
    // id and label builds two Value objects.
    JSONObject v = jsonObj.optJSONObject("valueAfter");
    return v != null ? new Value(v) : new Value();
  }

  protected Value ValueBefore() {
    JSONObject v = jsonObj.optJSONObject("valueBefore");
    return v != null ? new Value(v) : new Value();
  }

  public int Id() {
    // 0 when the entry has no id.
    return jsonObj.optInt("id", 0);
  }

  /**
   * The job the entry belongs to; an absent job gives a job built from "{}".
   */
  public TLJob Job() {
    JSONObject job = jsonObj.optJSONObject("job");
    return job != null ? new TLJob(job) : new TLJob("{}");
  }

  /**
   * The identity that made the change; 0 when absent.
   */
  public long SignedInIdentityId() {
    JSONObject identity = jsonObj.optJSONObject("signedInIdentity");
    // The identity id is read as a long; an identity object without "id" also gives 0.
    return identity != null ? identity.optLong("id", 0) : 0;
  }

  public ArrayList<String> SignedInIdentityPrivateKeys() {
    JSONObject identity = jsonObj.optJSONObject("signedInIdentity");
    // Only the "signedInIdentity" object is wrapped as a TLIdentityHuman to read its keys; an
    // entry without one gives a new empty list.
    return identity != null ? new TLIdentityHuman(identity).PrivateKeys() : new ArrayList<>();
  }

  public long Time() {
    return getTimeStamp("time", "timeZone");
  }

  public TimeZone TimeZone() {
    return GetTimeZoneIfExist("timeZone");
  }

  /**
   * Case-sensitive; an absent or unlisted id gives unknown.
   */
  public Type Type() {
    // The constant name is matched after its first letter is upper-cased. For example,
    // "EndTimeSet" is compared against "E" + "ndTimeSet" from endTimeSet and returns endTimeSet.
    // unknown is skipped in the loop, so an id of "Unknown" also ends at the final return.
    String id = optString(jsonObj, "jobLogTypeId", "");
    for (Type type : Type.values()) {
      String name = type.name();
      if (type != Type.unknown && id.equals(Character.toUpperCase(name.charAt(0)) + name.substring(1))) {
        return type;
      }
    }
    return Type.unknown;
  }

  /**
   * A new entry over the same JSON, of the subclass that reads its before and after values. Time
   * entries are given the job field their values hold.
   */
  public static TLJobLog newInstance(TLJobLog log) {
    JSONObject jObj = log.jsonObj;
    // Type() is evaluated once here, so an unknown or unlisted id falls through to the default
    // branch.
    switch (log.Type()) {
      case assigneeAdded:
      case assigneeRemoved:
      case customerAdded:
      case customerRemoved:
      case dispatcherChanged:
        return new TLJobLogIdentityHuman(jObj);
      case entityAdded:
      case entityRemoved:
        return new TLJobLogIdentityVehicle(jObj);
      case priorityChanged:
        return new TLJobLogPriority(jObj);
      case progressChanged:
        return new TLJobLogProgress(jObj);
      case commentAdded:
        return new TLJobLogComment(jObj);
      case fileAdded:
        return new TLJobLogFile(jObj);
      case startTimeSet:
      case startTimeCleared:
        // Each set/cleared pair shares one subclass, and only the JSON field name differs, e.g.
        // "startTime" for both startTimeSet and startTimeCleared.
        return new TLJobLogTime(jObj, "startTime");
      case endTimeSet:
      case endTimeCleared:
        return new TLJobLogTime(jObj, "endTime");
      case dueDateSet:
      case dueDateCleared:
        return new TLJobLogTime(jObj, "dueDate");
      case startTimeEstimateSet:
      case startTimeEstimateCleared:
        return new TLJobLogTime(jObj, "startTimeEstimate");
      case endTimeEstimateSet:
      case endTimeEstimateCleared:
        return new TLJobLogTime(jObj, "endTimeEstimate");
      case taskValueSet:
      case taskValueCleared:
        return new TLJobLogTask(jObj);
      // created, updated, deleted, linkAdded and unknown have no typed values and stay plain
      // TLJobLog entries.
      default:
        return new TLJobLog(jObj);
    }
  }

  public TLJobLog(String jStr) {
    super(jStr);
  }

  public TLJobLog(JSONObject jObj) {
    super(jObj);
  }

}
