/*
 * Holds one identity field value, keyed by the id of its field configuration.
 */
package com.mivaren.apis.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TLIdentityField extends TLBase {

  public int IdentityFieldConfigId() {
    return jsonObj.optInt("identityFieldConfigId", 0);
  }

  public String Value() {
    return optString(jsonObj,"value","");
  }

  private TLIdentityField(String jStr) {
    super(jStr);
  }

  private TLIdentityField(JSONObject jObj) {
    super(jObj);
  }

  /**
   * The only public constructor; the JSON-based constructors are private to this class.
   */
  public TLIdentityField(int identityFieldConfigId, String value) {
    try {
      jsonObj.put("identityFieldConfigId", identityFieldConfigId);
      jsonObj.put("value", value);
    }
    catch (JSONException ignored) { }
  }

}
