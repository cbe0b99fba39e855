/*
 * Holds one static map from user name to Account, guarded by the class lock, so that account()
 * returns the same object for a name until delete() drops it and a later call starts that user
 * from empty. Callers change an Account's collections while holding the lock on that Account, and
 * every id they hand out comes from its nextId(). identityId() moves the counter past the token's
 * identity id so that later ids never collide with it. The helpers turn org.json's checked
 * exceptions into unchecked ones, and make() builds SDK objects by reflection, first through a
 * JSONObject constructor given a copy and otherwise through a String constructor.
 */
package com.mivaren.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): what the engine
 * keeps, in memory. Per signed-in user it keeps what the fleet cloud would hold for that user
 * (what the app put, set, created, posted, joined and tagged, and the trips it started and
 * stopped); the device settings are kept once. Objects are kept as the JSON the SDK's TL* objects
 * read.
 */
final class EngineStore {

    private EngineStore() {
    }

    private static final Map<String, Account> accounts = new HashMap<>();

    /** The data of one user, made empty on first use. */
    static synchronized Account account(String user) {
        Account account = accounts.get(user);
        if (account == null) {
            account = new Account(user);
            accounts.put(user, account);
        }
        return account;
    }

    /** Forgets a user and everything kept for it (the account was deleted). */
    static synchronized void delete(String user) {
        accounts.remove(user);
    }

    // Device settings: they belong to the phone, not to the user.
    static volatile String activityLabel = "";
    static volatile int activityRate;
    static volatile int initialTripUploadDelay;
    static volatile int tripUpdateUploadDelay;
    static volatile int wifiUploadDelay;

    /** What the cloud holds for one user. */
    static final class Account {
        final String user;
        /**
         * The sign-in stand-ins (AccountServer, BackendServer) number users from 1 across a run; the ids the engine
         * hands out start far above them, so that none equals a signed-in user's own identity id.
         */
        private int nextId = 1_000_000;
        volatile String token;
        volatile String pushToken;
        /** The signed-in user's own identity. */
        final JSONObject me = new JSONObject();
        final Map<Integer, JSONObject> jobs = new LinkedHashMap<>();
        final Map<Integer, List<JSONObject>> jobComments = new HashMap<>();
        final List<JSONObject> jobLogs = new ArrayList<>();
        final List<JSONObject> identityComments = new ArrayList<>();
        /** Humans and vehicles created through the engine, by id. */
        final Map<Integer, JSONObject> identities = new LinkedHashMap<>();
        final Map<Integer, JSONObject> identityFields = new LinkedHashMap<>();
        final Map<String, JSONObject> trips = new LinkedHashMap<>();
        final Set<String> activeManualTrips = new LinkedHashSet<>();
        final Map<String, JSONObject> schedules = new LinkedHashMap<>();
        /** Schedule overrides by org id. */
        final Map<Integer, JSONObject> overrides = new LinkedHashMap<>();
        final Map<String, JSONObject> collections = new LinkedHashMap<>();
        final Map<String, JSONObject> fences = new LinkedHashMap<>();
        final Map<String, JSONObject> vehicles = new LinkedHashMap<>();
        final List<JSONObject> vehicleTypes = new ArrayList<>();
        /** The default vehicle by the time it was set from (null: none). */
        final TreeMap<Long, JSONObject> defaultVehicles = new TreeMap<>();
        final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        final List<JSONObject> alerts = new ArrayList<>();
        /** What the fleet's administrators set up, given through FleetCloud: by kind, then by id. */
        final Map<String, Map<String, JSONObject>> given = new HashMap<>();

        Account(String user) {
            this.user = user;
            put(me, "id", nextId());
            put(me, "__typename", "IdentityHuman");
            put(me, "username", user);
            put(me, "createdAt", System.currentTimeMillis());
        }

        synchronized int nextId() {
            return nextId++;
        }

        /** The identity the token names becomes the user's own; later ids follow it. */
        synchronized void identityId(int id) {
            if (id > 0) {
                put(me, "id", id);
                nextId = Math.max(nextId, id + 1);
            }
        }

        /** The user's own identity or one created here, else null. */
        JSONObject identity(long id) {
            if (me.optInt("id") == id) {
                return me;
            }
            return identities.get((int) id);
        }
    }

    // JSON helpers

    /** A JSON object from key, value pairs; null values are left out. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return o;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON object in text, or null when the text is not one. */
    static JSONObject parse(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(o, key, a);
        }
        return a;
    }

    /** The objects of an array in order. */
    static List<JSONObject> items(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject item = a.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    static void setItems(JSONObject o, String key, List<JSONObject> list) {
        put(o, key, new JSONArray(list));
    }

    /** The id of a reference that is either an object with "id" or the id itself. */
    static String refId(JSONObject o, String key) {
        JSONObject ref = o.optJSONObject(key);
        if (ref != null) {
            return ref.optString("id", "");
        }
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    /** SDK objects as the native side makes them: through their JSON constructor, private or not. */
    static <T> ArrayList<T> list(Class<T> cls, Collection<JSONObject> items) {
        ArrayList<T> list = new ArrayList<>();
        for (JSONObject item : items) {
            list.add(make(cls, item));
        }
        return list;
    }

    static <T> T make(Class<T> cls, JSONObject json) {
        try {
            try {
                Constructor<T> ctor = cls.getDeclaredConstructor(JSONObject.class);
                ctor.setAccessible(true);
                return ctor.newInstance(copy(json));
            } catch (NoSuchMethodException e) {
                Constructor<T> ctor = cls.getDeclaredConstructor(String.class);
                ctor.setAccessible(true);
                return ctor.newInstance(json.toString());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + cls.getSimpleName(), e);
        }
    }
}
