/*
 * Builds task objects from a job log entry's before and after values through the
 * TLJobTask.newInstance factory.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLJobLogTask extends TLJobLog {


  public TLJobTask AfterTask() {
    return TLJobTask.newInstance(ValueAfter().jsonObj);
  }

  public TLJobTask BeforeTask() {
    return TLJobTask.newInstance(ValueBefore().jsonObj);
  }


  public TLJobLogTask(String jStr) {
    super(jStr);
  }

  public TLJobLogTask(JSONObject jObj) {
    super(jObj);
  }

}
