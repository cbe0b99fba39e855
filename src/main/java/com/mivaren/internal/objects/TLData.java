/*
 * Gathers identifiers and device details once at construction and exposes them as final strings.
 * deviceInfo is a JSON snapshot built by reflection: the telephony id, the public static fields of
 * BuildConfig, Build and Build.VERSION, and every sensor's public getters. deviceInfoMd5 is the
 * Base64 MD5 of that text. deviceId is a UUID derived from ANDROID_ID, and devName and adId are
 * always empty.
 */
package com.mivaren.internal.objects;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.mivaren.BuildConfig;
import com.mivaren.apis.objects.TLLaunchOptions;
import com.mivaren.apis.util.TLDiag;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class TLData {

    private static final String TAG = "AndroidData";
    private static final String LOG_AREA = "TLData";

    public final String launchOptions, deviceInfo, telephonyId, devName,
            devModel, osName, osVersion, deviceId, adId, appId, deviceInfoMd5;

    public TLData(Context context, TLLaunchOptions tlLaunchOptions) {
        this.appId = context.getPackageName();
        // A null options object yields an empty string rather than null.
        this.launchOptions = (tlLaunchOptions != null) ? tlLaunchOptions.jsonString() : "";
        this.deviceInfo = DevInfo(context);
        this.deviceInfoMd5 = Md5(deviceInfo);
        this.deviceId = DeviceId(context);
        this.devName  = "";
        this.devModel = Build.MANUFACTURER + " " + Build.MODEL;
        this.osName = getOsName();
        this.osVersion = getOsVersion();
        this.telephonyId = TelephonyId(context);
        this.adId = "";
    }

    private String DevInfo(Context context) {
        // If a put throws, the keys added before it are kept and the partial object is still
        // serialized.
        JSONObject obj = new JSONObject();
        try {
            obj.put("OS", "Android");
            // The org.json put drops the key when the value is null, which happens if getDeviceId
            // returns null.
            obj.put("TelephonyId", TelephonyId(context));
            obj.put("BuildConfig", GetFields(BuildConfig.class));
            obj.put("Build", GetFields(Build.class));
            obj.put("Version", GetFields(Build.VERSION.class));
            obj.put("Sensors", GetSensors(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This text is what Md5 hashes, so any change in key order or content changes
        // deviceInfoMd5.
        return obj.toString();
    }


    public static String getOsName() {
        return "Android";
    }

    /**
     * Encodes the 16-byte digest with Base64.DEFAULT, giving 24 characters plus the trailing
     * newline DEFAULT adds. Bytes use the platform default charset, and any failure returns "".
     */
    private String Md5(String toHash) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toHash.getBytes());
            byte[] messageDigest = md.digest();
            return Base64.encodeToString(messageDigest, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String TelephonyId(Context context) {
        // Stays empty unless READ_PHONE_STATE is granted, a TelephonyManager exists and
        // getDeviceId succeeds; exceptions are logged, not thrown.
        String telephonyId = "";
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    telephonyId = tm.getDeviceId();
                } catch (Exception e) {
                    TLDiag.d(TAG, "TelephonyId getDeviceId exception: " + e.getMessage());
                }
            } else {
                TLDiag.d(TAG, "TelephonyId TelephonyManager is null");
            }
        } else {
            TLDiag.d(TAG, "TelephonyId missing READ_PHONE_STATE permission");
        }
        return telephonyId;
    }

    public static String getOsVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String DeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // nameUUIDFromBytes builds a version 3 name-based UUID, so the same ANDROID_ID always
            // gives the same uppercased id.
            return UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString().toUpperCase(Locale.getDefault());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A random UUID is used only when UTF-8 encoding is unsupported, and it differs on every
        // call.
        return UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
    }

    private boolean ShouldExclude(String name, List<String> exclude) {
        // Matches by prefix, so an entry of "Max" excludes both MaxDelay and MaximumRange.
        for (String prefix : exclude) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject GetFields(Class c) {
        JSONObject jo = new JSONObject();
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isPublic(f.getModifiers())) {
                try {
                    // Passing null reads static fields; a public instance field makes get throw,
                    // and the generic catch logs that field and skips it.
                    Object o = f.get(null);
                    if (o == null) {
                        // Null static values are stored as "" because a null put would drop the
                        // key.
                        jo.put(f.getName(), "");
                    } else {
                        jo.put(f.getName(), o);
                    }
                } catch (JSONException je) {
                    TLDiag.w(TAG, "Error creating json");
                } catch (Exception e) {
                    TLDiag.w(LOG_AREA, "Error getting fields: " + e);
                }
            }
        }
        return jo;
    }

    private JSONObject GetGetters(Object o) {
        return GetGetters(o, new ArrayList<>());
    }

    private JSONObject GetGetters(Object o, List<String> exclude) {

        JSONObject jo = new JSONObject();
        for (Method m : o.getClass().getDeclaredMethods()) {
            // Strips the first three characters, for example getMaximumRange becomes MaximumRange;
            // this runs before IsGetter filters the method.
            String name = m.getName().substring(3);
            if (IsGetter(m) && !ShouldExclude(name, exclude)) {
                String value;
                try {
                    Class returnType = m.getReturnType();
                    Object result = m.invoke(o);
                    // Null results, null strings and any invocation failure all become "", so each
                    // accepted getter still yields a key.
                    if (result == null) {
                        value = "";
                    } else if (returnType.equals(String.class)) {
                        value = (String) result;
                    } else {
                        value = result.toString();
                    }
                    if (value == null) {
                        value = "";
                    }
                } catch (Exception e) {
                    value = "";
                }
                try {
                    jo.put(name, value);
                } catch (JSONException je) {
                    TLDiag.w(TAG, "Error creating json");
                }

            }
        }
        return jo;
    }

    private JSONObject GetSensors(Context context) {
        JSONObject jo = new JSONObject();
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            try {
                for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                    // Sensors are keyed by name, so a later sensor with the same name replaces an
                    // earlier one; a JSONException ends the loop but keeps the entries already
                    // added.
                    jo.put(sensor.getName(), GetGetters(sensor));
                }
            } catch (JSONException je) {
                TLDiag.w(TAG, "Error creating json");
            }
        }
        return jo;
    }

    private boolean IsGetter(Method m) {
        // Accepts public, parameterless methods whose names start with get, except the two listed
        // prefixes.
        return (Modifier.isPublic(m.getModifiers())
                && m.getName().startsWith("get")
                && !m.getName().startsWith("getUAField")
                && !m.getName().startsWith("getMmsU")
                && m.getParameterTypes().length == 0);
    }


}
