/*
 * Wraps a group record as JSON and exposes its id, organization and contact fields through getters
 * that fall back to 0 or an empty string, plus a constructor that builds a new record from those
 * values.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import org.json.JSONException;
import org.json.JSONObject;

public class TLGroup extends TLBase {

  private static final String TAG = "TLGroup";

  public String ContactEmail() {
    return jsonObj.optString("contactEmail");
  }

  public String ContactName() {
    return jsonObj.optString("contactName");
  }

  public String ContactPhone() {
    return jsonObj.optString("contactPhone");
  }

  public int Id() {
    return jsonObj.optInt("id", 0);
  }

  public String Name() {
    return jsonObj.optString("name");
  }

  public int OrgId() {
    return jsonObj.optInt("orgId", 0);
  }

  public String Organization() {
    return jsonObj.optString("organization");
  }

  public TLGroup(String jStr) {
    super(jStr);
  }

  public TLGroup(JSONObject jObj) {
    super(jObj);
  }

  /**
   * org.json's put removes a key when given a null value, so a null name or contact leaves that
   * key absent and its getter returns an empty string. A JSONException is logged under TAG and
   * stops the remaining puts.
   */
  public TLGroup(int id, int orgId, String name, String organization, String contactName, String contactPhone, String contactEmail) {
    try {
      jsonObj.put("id", id);
      jsonObj.put("orgId", orgId);
      jsonObj.put("name", name);
      jsonObj.put("organization", organization);
      jsonObj.put("contactName", contactName);
      jsonObj.put("contactPhone", contactPhone);
      jsonObj.put("contactEmail", contactEmail);
    }
    catch (JSONException ex) {
      TLDiag.d(TAG, "Exception in ctor", ex);
    }
  }

}
