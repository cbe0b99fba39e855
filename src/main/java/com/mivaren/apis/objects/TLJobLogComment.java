/*
 * Reads a comment's body text from the before and after values of a job log entry, defaulting to
 * an empty string.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLJobLogComment extends TLJobLog {

  public String AfterBody() {
    return optString(ValueAfter().jsonObj,"body","");
  }

  public String BeforeBody() {
    return optString(ValueBefore().jsonObj,"body","");
  }


  public TLJobLogComment(String jStr) {
    super(jStr);
  }

  public TLJobLogComment(JSONObject jObj) {
    super(jObj);
  }

}
