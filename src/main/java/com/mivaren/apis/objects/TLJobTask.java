/*
 * Wraps one job task's JSON. JobTaskType() tells which getter applies to the shared "value" key:
 * BooleanValue, DateValue, NumberValue or TextValue. For text enum tasks, Values lists the offered
 * choices, and TextValue gives the chosen one. Every getter falls back to false, 0 or "" when its
 * key is missing, so a caller reading the wrong getter gets the fallback rather than an exception.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One task of a job: a boolean, date, choice, number or text value that the assignee fills in.
 * The value is read with the getter of the task's type.
 */
public class TLJobTask extends TLBase {

  private static final String TAG = "TLJobTask";

  /**
   * Callers switch on the ordinal (0 boolean, 1 date, 2 text enum, 3 number, 4 text), so the
   * order must not change.
   */
  public enum JobTaskType {
    _boolean_,
    _date_,
    _text_enum_,
    _number_,
    _text_,
    _unknown_,
  }

  /**
   * Builds the task held by a job's "tasks" entry or by a task log value.
   */
  public static TLJobTask newInstance(JSONObject json) {
    return new TLJobTask(json);
  }

  /**
   * Exact, case-sensitive match on "jobTaskTypeId"; the server name "Enum" maps to _text_enum_.
   */
  public JobTaskType JobTaskType() {
    // For example "Enum" gives _text_enum_, while "enum", an absent id or any other text gives
    // _unknown_.
    switch (optString(jsonObj, "jobTaskTypeId", "")) {
      case "Boolean": return JobTaskType._boolean_;
      case "Date":    return JobTaskType._date_;
      case "Enum":    return JobTaskType._text_enum_;
      case "Number":  return JobTaskType._number_;
      case "Text":    return JobTaskType._text_;
    }
    return JobTaskType._unknown_;
  }

  public int Id() {
    return jsonObj.optInt("id", 0);
  }

  public int JobTemplateTaskId() {
    return jsonObj.optInt("jobTemplateTaskId", 0);
  }

  public String Title() {
    return optString(jsonObj, "title", "");
  }

  public String Description() {
    return optString(jsonObj, "description", "");
  }

  public boolean IsRequiredOnDone() {
    return jsonObj.optBoolean("isRequiredOnDone", false);
  }

  public boolean BooleanValue() {
    return jsonObj.optBoolean("value", false);
  }

  /**
   * 0 when the task has no date.
   */
  public long DateValue() {
    // The value's own time zone is read from "valueTimeZone", separately from any zone the job
    // carries.
    return getTimeStamp("value", "valueTimeZone");
  }

  public TimeZone DateValueTimeZone() {
    return GetTimeZoneIfExist("valueTimeZone");
  }

  public double NumberValue() {
    // 0 when "value" is missing or cannot be read as a number.
    return jsonObj.optDouble("value", 0);
  }

  /**
   * The text of a text task, or the chosen entry of a text enum task; "" when unset.
   */
  public String TextValue() {
    return optString(jsonObj, "value", "");
  }

  /**
   * The entries a text enum task offers; empty when there are none.
   */
  public List<String> Values() {
    // A new list is built on every call, so changing it does not alter the task.
    List<String> values = new ArrayList<>();
    JSONArray array = jsonObj.optJSONArray("values");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        // A non-string entry is added in its text form, e.g. the number 3 becomes "3".
        values.add(array.optString(i, ""));
      }
    }
    return values;
  }

  public TLJobTask(String jStr) {
    super(jStr);
  }

  public TLJobTask(JSONObject jObj) {
    super(jObj);
  }

}
