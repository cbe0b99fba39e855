/*
 * Builds a trip from a JSON string and turns it back into JSON. TLActivity parses the same string
 * first. The constructor then reads the bounding box, distance, addresses, context, per-org
 * categories, personal vehicle, score and identity vehicle, using defaults where keys are absent.
 * ToJson adds these fields to the parent's JSON. Only the trip category can change after
 * construction. equals and hashCode look at the parent's state plus distance, category, bounds and
 * addresses, and at no other field.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class TLTrip extends TLActivity
{
	private final String      contextTag;
	private final double      distance;
	private final String      endAddress;
	private final TLIdentityVehicle identityVehicle;
	private final Map<Integer, String> orgCats;
	private final TLPoint     ne;
	private final TLDrivingScore score;
	private final TLPoint     sw;
	private final String      startAddress;
	private       String      tripCategoryId;
	private final String vehicleClass;
	private final UUID vehicleId;

	private static final String TAG = "TLTrip";

	public TLTrip(String jsonStr) throws JSONException
	{
		super(jsonStr);
		var json = new JSONObject(jsonStr);
		// Each corner coordinate falls back to 0.0 on its own, so a string with no bounds gives
		// both corners at (0.0, 0.0).
		ne = new TLPoint(json.optDouble("northEastLat", 0.0), json.optDouble("northEastLng", 0.0));
		sw = new TLPoint(json.optDouble("southWestLat", 0.0), json.optDouble("southWestLng", 0.0));
		distance = json.optDouble("distanceMeters", 0);
		startAddress = json.optString("startAddress", "");
		endAddress = json.optString("endAddress", "");
		contextTag = json.optString("contextId", "");
		tripCategoryId = json.optString("tripCategoryId", "");
		orgCats = new HashMap<>();
		// Every entry in "orgs" must carry an integer orgId and a string tripCategoryId, or
		// getInt/getString throw a JSONException out of the constructor. If an orgId repeats, the
		// later entry replaces the earlier one.
		if (json.has("orgs")) {
			var orgs = json.getJSONArray("orgs");
			for(var i = 0; i < orgs.length(); i++) {
				var org = orgs.getJSONObject(i);
				orgCats.put(org.getInt("orgId"), org.getString("tripCategoryId"));
			}
		}
		if (json.has("vehiclePersonal")) {
			var vehicle = json.getJSONObject("vehiclePersonal");
			vehicleClass = vehicle.optString("vehicleClassId", "");
			// A malformed "id" makes UUID.fromString throw IllegalArgumentException. Without an
			// "id" key the vehicle id stays null while the class is still read.
			vehicleId = vehicle.has("id") ? UUID.fromString(vehicle.getString("id")) : null;
		} else {
			vehicleClass = "";
			vehicleId = null;
		}

		if (json.has("score")) {
			// If "score" is present but is not an object, optJSONObject returns null and that null
			// is passed to TLDrivingScore.
			var scoreJson = json.optJSONObject("score");
			score = new TLDrivingScore(scoreJson);
		} else {
			score = null;
		}
		if (json.has("identityVehicle")) {
			var vehicleJson = json.optJSONObject("identityVehicle");
			identityVehicle = new TLIdentityVehicle(vehicleJson);
		} else {
			identityVehicle = null;
		}
	}

	public String ContextTag()
	{
		return contextTag;
	}

	public double Distance()
	{
		return distance;
	}

	public String EndAddress()
	{
		return endAddress;
	}

	public TLIdentityVehicle IdentityVehicle() {
		return this.identityVehicle;
	}

	public TLPoint NorthEastBound()
	{
		return ne;
	}

	/**
	 * Returns the internal map itself, so a caller's changes show up in this trip.
	 */
	public Map<Integer, String> OrgCats() {
		return orgCats;
	}

	public TLDrivingScore Score() {
		return score;
	}

	public TLPoint SouthWestBound()
	{
		return sw;
	}

	public String StartAddress()
	{
		return startAddress;
	}

	/**
	 * @see TLBase#ToJson()
	 */
	@Override
	public JSONObject ToJson()
	{
		var json = super.ToJson();
		try
		{
			// The puts run in order inside one try. If one fails, the keys written before it
			// remain and the rest are skipped.
			json.put("northEastLat", ne.Latitude());
			json.put("northEastLng", ne.Longitude());
			json.put("southWestLat", sw.Latitude());
			json.put("southWestLng", sw.Longitude());
			json.put("distanceMeters", distance);
			json.put("startAddress", startAddress);
			json.put("endAddress", endAddress);
			// Writes the current value, which may have been replaced by the setter since parsing.
			json.put("tripCategoryId", tripCategoryId);
			json.put("contextId", contextTag);
			// The personal vehicle is written only when both the class and the id are set. A trip
			// parsed with a class but no id comes out of ToJson without "vehiclePersonal".
			if (!vehicleClass.equals("") && vehicleId != null) {
				var vehicle = new JSONObject();
				vehicle.put("vehicleClassId", vehicleClass);
				vehicle.put("id", vehicleId.toString());
				json.put("vehiclePersonal", vehicle);
			}
			// The score's own JSON object is placed as is, so a score whose jsonObj is null is
			// left out.
			if (this.score != null && this.score.jsonObj != null) {
				json.put("score", this.score.jsonObj);
			}
			if (this.identityVehicle != null) {
				json.put("identityVehicle", this.identityVehicle.ToJson());
			}
		}
		catch (JSONException e)
		{
			// Logs a warning and falls through, so the caller gets the partly filled object rather
			// than an exception.
			TLDiag.w(TAG, "Failed to convert trip to json " + e);
		}
		return json;
	}

	/**
	 * @see TLBase#ToJsonStr()
	 */
	@Override
	public String ToJsonStr()
	{
		return ToJson().toString();
	}

	public String TripCategoryId()
	{
		return tripCategoryId;
	}

	public String VehicleClass() {
		return vehicleClass;
	}

	public UUID VehicleId() {
		return vehicleId;
	}

	/**
	 * @see TLActivity#equals(Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}

		if (object == null || getClass() != object.getClass())
		{
			return false;
		}

		if (!super.equals(object))
		{
			return false;
		}

		var trip = (TLTrip) object;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
		// equals consistent with the doubleToLongBits hash below.
		if (Double.compare(trip.distance, distance) != 0)
		{
			return false;
		}
		// Context, org categories, vehicles and score are not compared, so trips differing only in
		// these are equal.
		if (!tripCategoryId.equals(trip.tripCategoryId))
		{
			return false;
		}
		if (!ne.equals(trip.ne))
		{
			return false;
		}
		if (!sw.equals(trip.sw))
		{
			return false;
		}
		if (!startAddress.equals(trip.startAddress))
		{
			return false;
		}
		return endAddress.equals(trip.endAddress);
	}

	/**
	 * @see TLActivity#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int result;
		long temp;
		result = super.hashCode();
		// Mixes the same fields that equals compares, so equal trips get equal hashes.
		result = 31 * result + tripCategoryId.hashCode();
		result = 31 * result + ne.hashCode();
		result = 31 * result + sw.hashCode();
		temp = Double.doubleToLongBits(distance);
		// Folds the 64-bit pattern of the distance into an int by XOR-ing its high and low halves.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + startAddress.hashCode();
		result = 31 * result + endAddress.hashCode();
		return result;
	}

	/**
	 * @see TLActivity#toString()
	 */
	@Override
	public String toString()
	{
		return "TLTrip{" +
				  "activity= " + super.toString() +
				  "tripCategoryId='" + tripCategoryId + '\'' +
				  ", ne=" + ne +
				  ", sw=" + sw +
				  ", distance=" + distance +
				  ", startAddress='" + startAddress + '\'' +
				  ", endAddress='" + endAddress + '\'' +
				  '}';
	}

	/**
	 * The category feeds equals and hashCode, so changing it alters both results for this trip.
	 */
	public void TripCategoryId(String tripCategoryId)
	{
		this.tripCategoryId = tripCategoryId;
	}
}
