/*
 * Read-only view of one JSON telematics event, such as a braking or speeding incident. Most
 * accessors use org.json defaults, so an absent double reads as NaN, an absent long as 0 and an
 * absent string as "". SpeedLimit combines spdLimitMin, Type and SeverityUnscaled. Trip and
 * MapPoints build new nested objects on each call.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TLTelematicsEvent extends TLBase {

  private static final String TAG = "TLTelematicsEvent";

  public TLTelematicsEvent(String json) {
    super(json);
  }

  public TLTelematicsEvent(JSONObject json) {
    super(json);
  }

  public long Duration() {
    return jsonObj.optLong("dur");
  }

  public long Id() {
    return jsonObj.optLong("id", 0);
  }

  public String Label() {
    return jsonObj.optString("label");
  }

  public double Latitude() {
    return jsonObj.optDouble("lat");
  }

  public double Longitude() {
    return jsonObj.optDouble("lng");
  }

  public ArrayList<TLPoint> MapPoints() {
    ArrayList<TLPoint> result = new ArrayList<>();
    JSONArray mapPointsJsonArr = jsonObj.optJSONArray("mapPoints");
    // An absent or non-array value leaves the list empty; entries that are not objects are
    // skipped, and a point missing lat or lng gets 0.0 for it.
    if (mapPointsJsonArr!=null)
      for (int i = 0; i < mapPointsJsonArr.length(); i++) {
        JSONObject obj = mapPointsJsonArr.optJSONObject(i);
        if (obj!=null) {
          double lat = obj.optDouble("lat", 0.0);
          double lng = obj.optDouble("lng", 0.0);
          result.add(new TLPoint(lat, lng));
        }
      }
    return result;
  }

  public double Severity() {
    return jsonObj.optDouble("severity");
  }

  public double SeverityUnscaled() {
    return jsonObj.optDouble("severityUnscaled");
  }

  public double SpdAvg() {
    return jsonObj.optDouble("spdAvg");
  }

  public double SpdExcessAvg() {
    return jsonObj.optDouble("spdExcessAvg");
  }

  public double SpdLimitMax() {
    return jsonObj.optDouble("spdLimitMax");
  }

  public double SpdLimitMin() {
    return jsonObj.optDouble("spdLimitMin");
  }

  public double SpdMax() { return jsonObj.optDouble("spdMax");}

  public double Speed() {
    return jsonObj.optDouble("spd");
  }

  /**
   * The speed limit associated with this event., or 0
   * Note: Speeding events may not have a valid limit
   *  and may return 0 for either SpeedLimit() or SpdLimitMin()
   */
  public double SpeedLimit() {
    // For SPEED events a zero or absent minimum falls back to severityUnscaled.
    double result = jsonObj.optDouble("spdLimitMin", 0);
    // Example: a SPEED event with no spdLimitMin and severityUnscaled 13.4 returns 13.4, while a
    // BRAKE event in the same case returns 0.
    if (result==0&&Type()==TLTelematicsEventType.SPEED)
      result = SeverityUnscaled();
    return result;
  }

  public long Time() {
    return getTimeStamp("time", "timeZone");
  }

  public TimeZone TimeZone() {
    return GetTimeZoneIfExist("timeZone");
  }

  public TLTrip Trip() {
    TLTrip result = null;
    try {
      // A missing "trip" gives an empty string here; any exception from building TLTrip is logged
      // and the method returns null.
      result = new TLTrip(jsonObj.optString("trip"));
    } catch (Exception e) {
      TLDiag.d(TAG, "Exception in ctor", e);
    }
    return result;
  }

  public String TripId() {
    return jsonObj.optString("tripId");
  }

  public TLTelematicsEventType Type() {
    // An absent type reads as "", which eventType maps to UNKNOWN.
    String eventTypeStr = jsonObj.optString("type");
    return TLTelematicsEventType.eventType(eventTypeStr);
  }
}
