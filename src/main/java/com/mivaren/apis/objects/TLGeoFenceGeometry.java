/*
 * Models a geofence shape stored as JSON. A 'type' string says which sibling key holds the shape
 * data. A circle is a nested object with lat, lng and radiusMeters. A polygon is a bare array of
 * lat/lng objects under 'polygon'. A polyline is a nested object with a 'coordinates' array and a
 * 'width'. Each geometry constructor writes both the tag and its data, and the readers turn that
 * data back into Point, Circle or Polyline wrappers, falling back to 0.0, empty lists or the
 * unknown type when keys are missing.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TLGeoFenceGeometry extends TLBase {

  public enum Type {circle, polygon, polyline, unknown};

  /**
   * Gives the wire tag for a shape type and is the inverse of the instance Type(). The unknown
   * value has no tag and yields an empty string, and a null type throws NullPointerException from
   * the switch.
   */
  public static String TypeId(Type type) {
    switch (type) {
      case circle:    return "Circle";
      case polygon:   return "Polygon";
      case polyline:  return "Polyline";
    }
    return "";
  }

  public static class Point extends TLBase {

    public Point(String jStr) {
      super(jStr);
    }
    public double Lat() {
      return jsonObj.optDouble("lat", 0.0);
    }

    public double Lng() {
      return jsonObj.optDouble("lng", 0.0);
    }

    public Point(JSONObject jObj) {
      super(jObj);
    }

    /**
     * Writes lat and lng into this point's own object. org.json rejects NaN or infinite doubles
     * with JSONException, which is swallowed here, so such a coordinate stays absent and its
     * reader returns 0.0.
     */
    public Point(double lat, double lng) {
      try {
        jsonObj.put("lat", lat);
        jsonObj.put("lng", lng);
      }
      catch (JSONException ignored) { }
    }

    /**
     * Copies the coordinates as plain numbers through the lat/lng constructor rather than reusing
     * pt's JSON object.
     */
    public Point(Point pt) {
      this(pt.Lat(), pt.Lng());
    }

  }

  /**
   * A circle is a Point whose JSON also carries radiusMeters, so Lat and Lng read the centre from
   * the same flat object.
   */
  public static class Circle extends Point {

    public Circle(String jStr) {
      super(jStr);
    }
    public double RadiusMeters() {
      return jsonObj.optDouble("radiusMeters", 0.0);
    }

    public Circle(JSONObject jObj) {
      super(jObj);
    }

    public Circle(Point center, double radiusMeters) {
      // Starts from a copy of the centre's coordinates, then adds the radius to that same object.
      super(center);
      try {
        jsonObj.put("radiusMeters", radiusMeters);
      }
      catch (JSONException ignored) { }
    }

  }

  public static class Polyline extends TLBase {

    public Polyline(String jStr) {
      super(jStr);
    }

    public List<Point> Coordinates() {
      var points = new ArrayList<Point>();
      try {
        // Throws when 'coordinates' is missing or not an array. The catch then returns whatever
        // points were already added; for example, if the element at index 1 is not an object, the
        // list holds one point.
        var pArr = jsonObj.getJSONArray("coordinates");
        for (int i = 0, cnt = pArr.length(); i < cnt; i++) {
          points.add(new Point(pArr.getJSONObject(i)));
        }
      }
      catch (JSONException ignored) { }
      return points;
    }

    public double Width() {
      return jsonObj.optDouble("width", 0.0);
    }

    public Polyline(JSONObject jObj) {
      super(jObj);
    }

    /**
     * Serializes the points in list order. A null list throws NullPointerException from the loop,
     * which the JSONException catch does not handle.
     */
    public Polyline(List<Point> points, double width) {
        try {
          var pArr = new JSONArray();
          for (Point pt : points) {
            pArr.put(pt.ToJson());
          }
          jsonObj.put("coordinates", pArr);
          jsonObj.put("width", width);
        }
        catch (JSONException ignored) { }
    }

  }


  public TLGeoFenceGeometry() {
  }

  /**
   * optJSONObject yields null when 'circle' is absent or not an object, and that null goes
   * straight to the Circle constructor.
   */
  public Circle Circle() {
    return new Circle(jsonObj.optJSONObject("circle"));
  }

  /**
   * Unlike circle and polyline, the polygon is stored as a bare array under 'polygon'; a missing
   * array gives an empty list.
   */
  public List<Point> Polygon() {
    var points = new ArrayList<Point>();
    try {
      var pArr = jsonObj.getJSONArray("polygon");
      for (int i = 0, cnt = pArr.length(); i < cnt; i++) {
        points.add(new Point(pArr.getJSONObject(i)));
      }
    }
    catch (JSONException ignored) { }
    return points;
  }

  public Polyline Polyline() {
    return new Polyline(jsonObj.optJSONObject("polyline"));
  }

  public Type Type() {
    // An absent or unrecognized tag, as in an object built with the no-argument constructor, maps
    // to unknown.
    switch (TypeId()) {
      case "Circle":    return Type.circle;
      case "Polygon":   return Type.polygon;
      case "Polyline":  return Type.polyline;
    }
    return Type.unknown;
  }

  /**
   * Private overload of the static TypeId(Type), told apart by having no parameters. It defaults
   * to an empty string when 'type' is absent.
   */
  private String TypeId() {
    return TLBase.optString(jsonObj,"type","");
  }

  public TLGeoFenceGeometry(String jStr) {
    super(jStr);
  }

  public TLGeoFenceGeometry(JSONObject jObj) {
    super(jObj);
  }

  public TLGeoFenceGeometry(Circle circle) {
    try {
      jsonObj.put("type", TLGeoFenceGeometry.TypeId(Type.circle));
      jsonObj.put("circle", circle.ToJson());
    }
    catch (JSONException ignored) { }
  }

  public TLGeoFenceGeometry(List<Point> polygon) {
    try {
      jsonObj.put("type", TLGeoFenceGeometry.TypeId(Type.polygon));
      var pArr = new JSONArray();
      for (Point pt : polygon) {
        pArr.put(pt.ToJson());
      }
      jsonObj.put("polygon", pArr);
    }
    catch (JSONException ignored) { }
  }

  public TLGeoFenceGeometry(Polyline polyline) {
    try {
      jsonObj.put("type", TLGeoFenceGeometry.TypeId(Type.polyline));
      jsonObj.put("polyline", polyline.ToJson());
    }
    catch (JSONException ignored) { }
  }

}
