package com.mivaren.apis.objects;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TLFuelTransaction represents a fuel transaction including the cost, location,
 * and identity associated with the transaction.
 */
public class TLFuelTransaction extends TLBase {

    public TLFuelTransaction(String fuelTransactionJson) {
        super(fuelTransactionJson);
    }

    public TLFuelTransaction(JSONObject fuelTransactionJson) {
        super(fuelTransactionJson);
    }

    /**
     * Returns the identity of the person assigned to the vehicle when the refueling happened.
     *
     * @return Assigned Driver Identity or null if not set
     */
    public TLIdentityHuman AssignedIdentity() {
        try {
            // Returns null when "assignedIdentityHuman" is missing or not an object. This is a
            // separate key from the one IdentityHuman() reads.
            return new TLIdentityHuman(jsonObj.getJSONObject("assignedIdentityHuman"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the defined currency for the transaction cost.
     *
     * @return cost currency.
     */
    public TLCurrency CostCurrency() {
        try {
            // Returns null when "currency" is missing or not an object, so guard before reading
            // MinorUnit.
            return new TLCurrency(jsonObj.getJSONObject("currency"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the transaction cost decimal value in the defined currency.
     *
     * @return double transaction cost di decimal value in the defined currency.
     */
    public double CostTotal() {
        // Returns 0 when absent, which looks the same as a zero cost. Pair it with CostCurrency()
        // for the unit.
        return jsonObj.optDouble("costTotal", 0);
    }

    /**
     * Returns the fuel level change in liters.
     *
     * @return fuel level change in liters
     */
    public double FuelLevelChangeLiters() {
        // Returns 0 when absent.
        return jsonObj.optDouble("fuelLevelChangeLiters", 0);
    }

    /**
     * Returns the fuel unit at the time of the transaction.
     *
     * @return fuel unit at the time of the transaction as string, or "" if fuel unit was not set.
     */
    public String FuelUnit() {
        // Returns "" when absent.
        return jsonObj.optString("fuelUnit");
    }

    /**
     * Returns the identity of the person associated with the transaction
     *
     * @return Identity of the person or null if not set
     */
    public TLIdentityHuman IdentityHuman() {
        try {
            return new TLIdentityHuman(jsonObj.getJSONObject("identityHuman"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the vehicle identity of the vehicle that was refueled.
     *
     * @return Vehicle Identity or null if not set
     */
    public TLIdentityVehicle IdentityVehicle() {
        try {
            return new TLIdentityVehicle(jsonObj.getJSONObject("identityVehicle"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the latitude, in degrees, where the transaction occurred.
     *
     * @return transaction occurred latitude location. defaults to 0.0.
     */
    public double Lat() {
        // Returns 0 when absent, so a missing position reads as a real point. This differs from
        // the NaN default in TLFEEAEventLocation.
        return jsonObj.optDouble("lat", 0);
    }

    /**
     * Returns the longitude, in degrees, where the transaction occurred.
     *
     * @return transaction occurred longitude location. defaults to 0.0.
     */
    public double Lng() {
        return jsonObj.optDouble("lng", 0);
    }

    /**
     * Returns the user defined address of the reported fueling station where the
     * transaction took place.
     *
     * @return user defined address of the reported fueling station
     */
    public String ReportedFuelingStationAddress() {
        // Returns "" when absent, as does the station name.
        return jsonObj.optString("reportedFuelingStationAddress");
    }

    /**
     * Returns the name of the user defined fueling station where the transaction took place.
     *
     * @return user defined name of the fueling station
     */
    public String ReportedFuelingStationName() {
        return jsonObj.optString("reportedFuelingStationName");
    }


    /**
     * Returns the local time that the transaction occurred
     *
     * @return Time Stamp in local TimeZone
     */
    public long TimeOfTransactionLocal() {
        // Both transaction timestamps read their zone from "timeZone", the key TimeZone() returns.
        return getTimeStamp("timeOfTransactionLocal", "timeZone");
    }

    /**
     * Returns the UTC time that the transaction occurred
     *
     * @return Time Stamp in UTC TimeZone
     */
    public long TimeOfTransactionUTC() {
        return getTimeStamp("timeOfTransactionUTC", "timeZone");
    }

    /**
     * Returns the TimeZone that the transaction occurred in
     *
     * @return transaction occurred TimeZone.
     */
    public TimeZone TimeZone() {
        return GetTimeZoneIfExist("timeZone");
    }
}
