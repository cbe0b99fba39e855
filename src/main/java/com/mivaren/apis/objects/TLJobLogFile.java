/*
 * Reads a file's title from the before and after values of a job log entry, defaulting to an empty
 * string.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLJobLogFile extends TLJobLog {


  public String AfterTitle() {
    return optString(ValueAfter().jsonObj,"title","");
  }

  public String BeforeTitle() {
    return optString(ValueBefore().jsonObj,"title","");
  }


  public TLJobLogFile(String jStr) {
    super(jStr);
  }

  public TLJobLogFile(JSONObject jObj) {
    super(jObj);
  }

}
