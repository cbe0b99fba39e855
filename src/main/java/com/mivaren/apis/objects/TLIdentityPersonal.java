/*
 * Exposes the personal fields of an identity record. Name, title and username default to an empty
 * string and the id defaults to 0.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLIdentityPersonal extends TLBase {

  private static final String TAG = "TLIdentityPersonal";

  public String FirstName() {
    return optString(jsonObj,"firstName","");
  }

  public int Id() {
    return jsonObj.optInt("id", 0);
  }

  public String LastName() {
    return optString(jsonObj,"lastName","");
  }

  public String Title() {
    return optString(jsonObj,"title","");
  }

  public String Username() {
    return optString(jsonObj,"username","");
  }

  public TLIdentityPersonal(String jStr) {
    super(jStr);
  }

  public TLIdentityPersonal(JSONObject jObj) {
    super(jObj);
  }

}
