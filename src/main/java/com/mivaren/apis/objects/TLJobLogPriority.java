/*
 * Turns the 'jobPriorityId' string in a job log entry's before and after values into
 * TLJob.Priority values.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLJobLogPriority extends TLJobLog {


  /**
   * Private, so callers get only the converted priority. An absent id passes an empty string to
   * TLJob.Priority.
   */
  private String AfterJobPriorityId() {
    return optString(ValueAfter().jsonObj,"jobPriorityId","");
  }

  private String BeforeJobPriorityId() {
    return optString(ValueBefore().jsonObj,"jobPriorityId","");
  }

  public TLJob.Priority AfterJobPriority() {
    return TLJob.Priority(AfterJobPriorityId());
  }

  public TLJob.Priority BeforeJobPriority() {
    return TLJob.Priority(BeforeJobPriorityId());
  }


  public TLJobLogPriority(String jStr) {
    super(jStr);
  }

  public TLJobLogPriority(JSONObject jObj) {
    super(jObj);
  }

}
