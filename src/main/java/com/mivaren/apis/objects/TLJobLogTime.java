/*
 * Reads one timestamp from a job log entry's before and after values, using a JSON key chosen by
 * whoever constructs the object.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLJobLogTime extends TLJobLog {

  /**
   * Set once by each constructor and used as the key for both AfterTime and BeforeTime.
   */
  String timeKey;

  public long AfterTime() {
    return ValueAfter().getTimeStamp(timeKey,"");
  }

  public long BeforeTime() {
    return ValueBefore().getTimeStamp(timeKey,"");
  }


  public TLJobLogTime(String jStr, String timeKey) {
    super(jStr);
    this.timeKey = timeKey;
  }

  public TLJobLogTime(JSONObject jObj, String timeKey) {
    super(jObj);
    this.timeKey = timeKey;
  }

}
