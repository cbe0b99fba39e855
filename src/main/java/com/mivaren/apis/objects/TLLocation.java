/*
 * An immutable location fix, made either from separate values or from the engine's JSON text. The
 * JSON form names the activity, which StrActivityType turns into the TLActivity int code held in
 * state; StateStr turns it back into a name. The zone is fixed at the offset it had at ts. equals
 * and hashCode cover every field, and compareTo orders fixes by time only.
 */
package com.mivaren.apis.objects;

import java.util.Locale;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable location fix. compareTo orders by ts alone, so two fixes with the same ts compare as 0
 * even when equals is false.
 */
public final class TLLocation implements Comparable<TLLocation>
{
    public final double lat;
    public final double lng;
    public final double alt;
    public final double bea;
    public final double spd;
    public final double acc;
    public final int state;
    public final long ts;
    public final SimpleTimeZone tz;
    public final String address;

    /**
     * Nothing is checked here; equals and hashCode call methods on tz and address, so both must be
     * non-null.
     */
    public TLLocation(double lat, double lng, double alt, double bea, double spd,
                    double acc, int state, long ts, SimpleTimeZone tz, String address)
    {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.bea = bea;
        this.spd = spd;
        this.acc = acc;
        this.state = state;
        this.ts = ts;
        this.tz = tz;
        this.address = address;
    }

    /**
     * Inverse of StrActivityType for codes 1 to 5. Code 0 gives "OTHER", which StrActivityType
     * maps back to 0. Any other code gives "".
     */
    public String StateStr()
    {
        switch (state) {
            case TLActivity.OTHER: return "OTHER";
            case TLActivity.TRANSPORTATION: return "TRANSPORTATION";
            case TLActivity.WALKING: return "WALKING";
            case TLActivity.STILL: return "STILL";
            case TLActivity.HI_SPEED: return "HI_SPEED";
            case TLActivity.TELEMATICS: return "TELEMATICS";
        }
        return "";
    }

    /**
     * Every key except timeZone is required, and a missing one throws JSONException. The state
     * arrives as the activityType name, not as the int code.
     */
    public TLLocation(String json) throws JSONException
    {
    	// Malformed JSON text also throws JSONException, before any field is read.
    	JSONObject jsonObj = new JSONObject(json);
    	lat = jsonObj.getDouble("lat");
    	lng = jsonObj.getDouble("lng");
    	alt = jsonObj.getDouble("alt");
    	bea = jsonObj.getDouble("bea");
    	spd = jsonObj.getDouble("spd");
    	acc = jsonObj.getDouble("acc");
    	state = StrActivityType(jsonObj.getString("activityType"));
    	// The fix time in milliseconds; it is read before the zone because ParseTz needs it.
    	ts = jsonObj.getLong("timeMS");
    	// optString yields "" when timeZone is absent, so ParseTz gets an empty string and the fix
    	// time.
    	tz = TLTimeZone.ParseTz(jsonObj.optString("timeZone"), ts);
    	// A missing "address" throws here, after the zone has already been resolved.
    	address = jsonObj.getString("address");
    }

    /**
     * Maps an activity name to its TLActivity code. For example "hi_speed" is upper-cased to
     * "HI_SPEED" and gives TLActivity.HI_SPEED. The method reads no instance fields.
     */
    public int StrActivityType(final String val)
    {
        // Locale.US keeps uppercasing independent of the device locale, so "still" always matches
        // "STILL". A null val throws NullPointerException.
        final String valCmp = val.toUpperCase(Locale.US);

    	switch (valCmp) {
    	case "TRANSPORTATION": return TLActivity.TRANSPORTATION;
    	case "WALKING": return TLActivity.WALKING;
    	case "STILL": return TLActivity.STILL;
    	case "HI_SPEED": return TLActivity.HI_SPEED;
    	case "TELEMATICS": return TLActivity.TELEMATICS;
    	}
    	// Unrecognised names, including "OTHER", fall to code 0.
    	return TLActivity.OTHER;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The class is final, so comparing getClass() only rejects objects of other types.
        if (o == null || getClass() != o.getClass()) return false;

        TLLocation location = (TLLocation)o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. This matches the
        // doubleToLongBits values hashed below.
        if (Double.compare(location.lat, lat) != 0) return false;
        if (Double.compare(location.lng, lng) != 0) return false;
        if (Double.compare(location.alt, alt) != 0) return false;
        if (Double.compare(location.bea, bea) != 0) return false;
        if (Double.compare(location.spd, spd) != 0) return false;
        if (Double.compare(location.acc, acc) != 0) return false;
        if (location.state != state) return false;
        if (ts != location.ts) return false;
        if (!address.equals(location.address)) return false;
        // SimpleTimeZone.equals compares the id and the offset rules. Two fixes in the same named
        // zone on either side of a daylight-saving change therefore hold different raw offsets and
        // are unequal.
        return tz.equals(location.tz);

    }

    public int hashCode()
    {
        int result;
        long bits;
        bits = Double.doubleToLongBits(lat);
        // Folding the high 32 bits into the low 32 bits gives the same value as Double.hashCode.
        result = (int)(bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(lng);
        result = 31 * result + (int)(bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(alt);
        result = 31 * result + (int)(bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(bea);
        result = 31 * result + (int)(bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(spd);
        result = 31 * result + (int)(bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(acc);
        result = 31 * result + (int)(bits ^ (bits >>> 32));
        // The same fold applied to ts matches Long.hashCode. state is left out of the hash, which
        // still keeps equal fixes hashing alike.
        result = 31 * result + (int)(ts ^ (ts >>> 32));
        result = 31 * result + tz.hashCode();
        result = 31 * result + address.hashCode();
        return result;
    }

    public String toString()
    {
        final StringBuilder sb = new StringBuilder("Location{");
        sb.append("lat=").append(lat);
        sb.append(", lng=").append(lng);
        sb.append(", alt=").append(alt);
        sb.append(", bea=").append(bea);
        sb.append(", spd=").append(spd);
        sb.append(", acc=").append(acc);
        // state is printed as its int code; StateStr gives the name.
        sb.append(", state=").append(state);
        sb.append(", ts=").append(ts);
        sb.append(", tz='").append(tz).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public int compareTo(TLLocation other)
    {
        if (other == null) return 0;
        // Explicit comparisons avoid the overflow that subtracting two longs and casting the
        // result to int could cause.
        return ts < other.ts ? -1 : ts > other.ts ? 1 : 0;
    }
}
