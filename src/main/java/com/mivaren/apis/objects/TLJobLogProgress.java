/*
 * Turns the 'jobProgressId' string in a job log entry's before and after values into
 * TLJob.Progress values.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLJobLogProgress extends TLJobLog {


  /**
   * Private, so callers get only the converted progress. An absent id passes an empty string to
   * TLJob.Progress.
   */
  private String AfterJobProgressId() {
    return optString(ValueAfter().jsonObj,"jobProgressId","");
  }

  private String BeforeJobProgressId() {
    return optString(ValueBefore().jsonObj,"jobProgressId","");
  }

  public TLJob.Progress AfterJobProgress() {
    return TLJob.Progress(AfterJobProgressId());
  }

  public TLJob.Progress BeforeJobProgress() {
    return TLJob.Progress(BeforeJobProgressId());
  }


  public TLJobLogProgress(String jStr) {
    super(jStr);
  }

  public TLJobLogProgress(JSONObject jObj) {
    super(jObj);
  }

}
