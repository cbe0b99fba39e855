/*
 * Describes one identity field's configuration from JSON, including a nested Schema whose length
 * limits, numeric bounds and pattern constrain the field's value. getDataType classifies the
 * schema from its 'instanceof' and 'type' strings.
 */
package com.mivaren.apis.objects;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TLIdentityFieldConfig extends TLBase {

  public static class Schema extends TLBase {

    public enum DataType {typeUnknown, typeDate, typeString, typeInteger, typeNumber, typeBoolean, typeNull}

    public String InstanceOf() {
      return optString(jsonObj,"instanceof","");
    }

    public int MaxLength() {
      return jsonObj.optInt("maxLength", 0);
    }

    public int Maximum() {
      return jsonObj.optInt("maximum", 0);
    }

    public int MinLength() {
      return jsonObj.optInt("minLength", 0);
    }

    public int Minimum() {
      return jsonObj.optInt("minimum", 0);
    }

    public String Pattern() {
      // With no 'pattern' key, the default '.*' matches any value.
      return optString(jsonObj,"pattern",".*");
    }

    public String Type() {
      return optString(jsonObj,"type","");
    }

    private Schema(String jStr) {
      super(jStr);
    }

    private Schema(JSONObject jObj) {
      super(jObj);
    }

    /**
     * Checks 'instanceof' before 'type', so a schema marked as a date counts as a date even if its
     * type is 'string'. Lowercasing with Locale.US keeps the comparison independent of the device
     * locale. Anything else, such as type 'integer', gives typeUnknown.
     */
    public DataType getDataType() {
      if (InstanceOf().toLowerCase(Locale.US).equals("date"))
        return DataType.typeDate;
      if (Type().toLowerCase(Locale.US).equals("string"))
        return DataType.typeString;
      return DataType.typeUnknown;
    }

  }

  private TLIdentityFieldConfig(String jStr) {
    super(jStr);
  }

  public int Id() {
    return jsonObj.optInt("id", 0);
  }

  public boolean IsRequired() {
    return jsonObj.optBoolean("isRequired", false);
  }

  public String Name() {
    return optString(jsonObj,"name","");
  }

  public int Order() {
    return jsonObj.optInt("order", 0);
  }

  /**
   * Returns null when 'schema' is absent or not an object, so callers must check the result before
   * reading limits.
   */
  public Schema Schema() {
    try {
      var jObj = jsonObj.getJSONObject("schema");
      return new Schema(jObj);
    }
    catch (JSONException ex) {
      return null;
    }
  }

  private TLIdentityFieldConfig(JSONObject jObj) {
    super(jObj);
  }

}
