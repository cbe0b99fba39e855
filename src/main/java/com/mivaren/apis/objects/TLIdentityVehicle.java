/*
 * Extends the identity record with vehicle details, each read as a flat string or number from the
 * same JSON object, so the inherited list readers also work on a vehicle. Missing strings read as
 * empty and missing numbers as 0.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLIdentityVehicle extends TLIdentity {

  private static final String TAG = "TLIdentityVehicle";

  public String BodyType() {
    return optString(jsonObj,"bodyType","");
  }

  public String ExteriorColor() {
    return optString(jsonObj,"exteriorColor","");
  }

  public String ExteriorColorOEM() {
    return optString(jsonObj,"exteriorColorOEM","");
  }

  public String ExternalId() {
    return optString(jsonObj,"externalId","");
  }

  public String FuelTypeId() {
    return optString(jsonObj,"fuelTypeId","");
  }

  public String InteriorColor() {
    return optString(jsonObj,"interiorColor","");
  }

  public String InteriorColorOEM() {
    return optString(jsonObj,"interiorColorOEM","");
  }

  public String Label() {
    return optString(jsonObj,"label","");
  }

  public String LicensePlate() {
    return optString(jsonObj,"licensePlate","");
  }

  /**
   * Delegates to the inherited timestamp reader with an empty default, the same way CreatedAt
   * does.
   */
  public long LicensePlateExpiration() {
    return getTimeStamp("licensePlateExpiration","");
  }

  public String LicensePlateIssuedBy() {
    return optString(jsonObj,"licensePlateIssuedBy","");
  }

  public String Make() {
    return optString(jsonObj,"make","");
  }

  public String Market() {
    return optString(jsonObj,"market","");
  }

  public String Model() {
    return optString(jsonObj,"model","");
  }

  /**
   * The organization id sits in a nested 'org' object; an absent 'org' or an absent id both give
   * 0.
   */
  public int OrgId() {
    var org = jsonObj.optJSONObject("org");
    if (org != null)
      return org.optInt("id", 0);
    return 0;
  }

  public String Transmission() {
    return optString(jsonObj,"transmission","");
  }

  public String Trim() {
    return optString(jsonObj,"trim","");
  }

  public String VehicleType() {
    return optString(jsonObj,"vehicleType","");
  }

  /**
   * The JSON key is upper-case 'VIN', unlike the camel-case keys of the other fields.
   */
  public String Vin() {
    return optString(jsonObj,"VIN","");
  }

  public int Year() {
    return jsonObj.optInt("year", 0);
  }

  public TLIdentityVehicle(String jStr) {
    super(jStr);
  }

  public TLIdentityVehicle(JSONObject jObj) {
    super(jObj);
  }

}
