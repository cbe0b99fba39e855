/*
 * Reads the id and label of the person held in an entry's valueBefore and valueAfter.
 * TLJobLog.newInstance builds this class for assignee, customer and dispatcher changes.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * A log entry whose before and after values are person identities (assignee, customer,
 * dispatcher), read as TLJobLogIdentityVehicle reads vehicles.
 */
public class TLJobLogIdentityHuman extends TLJobLog {


  /**
   * Ids fall back to 0 and labels to "" when the key is missing from the before or after value.
   */
  public int AfterId() {
    // Read as an int, whereas TLJobLog.SignedInIdentityId reads identity ids as a long.
    return ValueAfter().jsonObj.optInt("id", 0);
  }

  public String AfterLabel() {
    return optString(ValueAfter().jsonObj,"label","");
  }

  public int BeforeId() {
    return ValueBefore().jsonObj.optInt("id", 0);
  }

  public String BeforeLabel() {
    return optString(ValueBefore().jsonObj,"label","");
  }


  public TLJobLogIdentityHuman(String jStr) {
    super(jStr);
  }

  public TLJobLogIdentityHuman(JSONObject jObj) {
    super(jObj);
  }

}
