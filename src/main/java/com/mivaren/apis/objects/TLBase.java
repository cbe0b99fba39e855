/*
 * Base for API objects backed by a JSONObject. Subclasses read fields on demand through optString
 * and the typed helpers here, and ToJson and ToJsonStr hand the backing object back out. The
 * helpers cover lists of nested objects built by reflection, UUIDs, time zones through TLTimeZone,
 * and timestamps given either as epoch milliseconds or as formatted strings. Failures are logged
 * through TLDiag and answered with defaults instead of exceptions, except in GetUuid.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TLBase {
    private static final String TAG = "TLBase";

    /**
     * Null only when the string constructor fails to parse. Subclass getters that use it directly
     * then fail, while the static optString returns its default.
     */
    protected JSONObject jsonObj = null;

    public TLBase(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    public TLBase() {
        jsonObj = new JSONObject();
    }

    public static String optString(JSONObject jObj, String name, String def) {
        // Returns def when the field is missing, when it holds JSON null, and when jObj itself is
        // null.
        return jObj == null || jObj.isNull(name) ? def : jObj.optString(name, def);
    }

    public TLBase(String jsonStr) {
        try {
            this.jsonObj = new JSONObject(jsonStr);
        } catch (JSONException ex) {
            TLDiag.w(TAG, "Failed to create vehicle", ex);
        }
    }

    /**
     * cls must declare a constructor taking a single JSONObject, as the subclasses shown do. A
     * missing field yields an empty list. If element 2 is not an object, the error is logged and
     * the list keeps elements 0 and 1.
     */
    public <T extends TLBase> ArrayList<T> GetObjectArray(String fieldName, Class<T> cls) {
        ArrayList<T> result = new ArrayList();
        try {
            JSONArray jsonArray = jsonObj.getJSONArray(fieldName);
            int len = jsonArray.length();
            Constructor<T> ctor = cls.getDeclaredConstructor(JSONObject.class);
            for(int idx = 0; idx < len; ++idx) {
                result.add(ctor.newInstance(jsonArray.getJSONObject(idx)));
            }
        } catch (JSONException ex) {
            TLDiag.w(TAG, "Failed to find field " + fieldName, ex);
        } catch (NoSuchMethodException ex) {
            TLDiag.w(TAG, "Failed to find ctor class " + cls, ex);
        } catch (IllegalAccessException ex) {
            TLDiag.w(TAG, "Failed to construct object", ex);
        } catch (InstantiationException ex) {
            TLDiag.w(TAG, "Failed to instantiate", ex);
        } catch (InvocationTargetException ex) {
            TLDiag.w(TAG, "Failed to invoke constructor", ex);
        }
        return result;
    }

    public TimeZone GetTimeZoneIfExist(String field) {
        String tzStr = jsonObj.optString(field);
        return TLTimeZone.ParseTzIfExist(tzStr);
    }

    public  SimpleTimeZone GetTimezone(String field, long timeStamp) {
        return TLTimeZone.ParseTz(jsonObj.optString(field), timeStamp);
    }

    public long getTimeStamp(String timeStampField, String timeZoneTz) {
        // A numeric value is taken as epoch milliseconds. A formatted string yields 0 here and
        // falls through to the date parser.
        long timeStamp = jsonObj.optLong(timeStampField, 0);
        if (timeStamp != 0) {
            return timeStamp;
        }
        String sDate = TLBase.optString(jsonObj, timeStampField, "");
        if (sDate.isEmpty()) {
            return 0;
        }
        try {
            // The trailing Z is matched as a literal, not as UTC, so the zone comes from the field
            // named by timeZoneTz when present and otherwise from the formatter's default zone.
            // Any parse failure yields 0, the same as an absent field.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            TimeZone tz = GetTimeZoneIfExist(timeZoneTz);
            if (tz != null) {
                sdf.setTimeZone(tz);
            }
            timeStamp = sdf.parse(sDate).getTime();
        } catch (Exception ex) {
            timeStamp = 0;
        }

        return timeStamp;
    }

    public UUID GetUuid(String fieldName) {
        // Throws IllegalArgumentException when the field is missing or not a UUID string.
        return UUID.fromString(jsonObj.optString(fieldName, ""));
    }


    public void SetTimezone(String field, TimeZone tz) {
        try {
            String tzStr = TLTimeZone.ToSvrFmt(tz);
            jsonObj.put(field, tzStr);
        } catch (JSONException ex) {
            TLDiag.w(TAG, "Failed to set timezone for " + field, ex);
        }
    }

    public void SetUuid(String fieldName, UUID uuid) {
        try {
            jsonObj.put(fieldName, uuid.toString());
        } catch (JSONException ex) {
            TLDiag.w(TAG, "Failed to set uuid for " + fieldName, ex);
        }
    }

    public JSONObject ToJson() {
        // Returns the live backing object, so changes made through it alter this instance.
        // ToJsonStr goes through ToJson, so subclass overrides apply there too.
        return jsonObj;
    }

    public String ToJsonStr() {
        return ToJson().toString();
    }


}
