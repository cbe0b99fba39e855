/*
 * Persists the auto-update attempt record as a single JSON object under one preferences key: the
 * target version, how many attempts were counted, when the current one started, and whether the
 * version is locked. getInstance rebuilds a fresh object from preferences on every call, and each
 * mutator writes the whole record back, so separate instances share state only through storage.
 * updateAttempt advances the counter, lockAttempt ends retries for a version, and removeAttempt
 * resets everything.
 */
package com.mivaren.internal.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaren.internal.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

final class AutoUpdateState {
    private static final String KEY_AUTO_UPDATE_STATE_V2 = "KEY_AUTO_UPDATE_STATE_V2";
    private static final String KEY_NEW_SDK_VERSION = "KEY_NEW_SDK_VERSION";
    private static final String KEY_ATTEMPT_COUNT = "KEY_ATTEMPT_COUNT";
    private static final String KEY_ATTEMPT_TIMESTAMP = "KEY_ATTEMPT_TIMESTAMP";
    private static final String KEY_ATTEMPT_LOCKED = "KEY_ATTEMPT_LOCKED";

    /**
     * 36 * 3600 * 1000 = 129,600,000 ms, the age after which an attempt counts as expired.
     */
    private static final long ATTEMPT_EXPIRATION_TIMESTAMP = 36 * 3600 * 1000L;

    private String newSdkVersion;
    private int attemptCount;
    private long attemptTimestamp;
    private boolean locked;

    private SharedPreferences prefs;

    private static AutoUpdateState deserialize(SharedPreferences prefs) {
        // When the key is absent, the empty default makes JSONObject throw, so the method returns
        // null and getInstance falls back to defaults.
        String stateJson = prefs.getString(KEY_AUTO_UPDATE_STATE_V2, "");

        try {
            JSONObject jsonAutoUpdateState = new JSONObject(stateJson);
            return new AutoUpdateState(
                    prefs,
                    jsonAutoUpdateState.getString(KEY_NEW_SDK_VERSION),
                    jsonAutoUpdateState.getInt(KEY_ATTEMPT_COUNT),
                    jsonAutoUpdateState.getLong(KEY_ATTEMPT_TIMESTAMP),
                    jsonAutoUpdateState.getBoolean(KEY_ATTEMPT_LOCKED));
        } catch (JSONException ignored) {
            return null;
        }
    }

    public static AutoUpdateState getInstance(Context context) {
        final SharedPreferences prefs = Preferences.Instance(context);
        final AutoUpdateState state = AutoUpdateState.deserialize(prefs);
        // Defaults are an empty version, count 0, timestamp 0 (which reads as expired) and
        // unlocked; they are not saved until a mutator runs.
        return (state != null) ? state : new AutoUpdateState(prefs, "", 0, 0L, false);
    }

    private AutoUpdateState(SharedPreferences prefs, String newSdkVersion, int attemptCount, long attemptTimestamp, boolean locked) {
        this.newSdkVersion = newSdkVersion;
        this.attemptCount = attemptCount;
        this.attemptTimestamp = attemptTimestamp;
        this.locked = locked;
        this.prefs = prefs;
    }

    private void saveInstance() {
        String serialized = this.serialize();
        // An empty result from serialize skips the write, leaving the previously stored record in
        // place.
        if (!serialized.isEmpty()) {
            prefs.edit().putString(KEY_AUTO_UPDATE_STATE_V2, serialized).apply();
        }
    }

    private String serialize() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_NEW_SDK_VERSION, newSdkVersion)
                    .put(KEY_ATTEMPT_COUNT, attemptCount)
                    .put(KEY_ATTEMPT_TIMESTAMP, attemptTimestamp)
                    .put(KEY_ATTEMPT_LOCKED, locked);
        } catch (JSONException ignored) {
            return "";
        }
        return object.toString();
    }

    public int attemptCount() {
        return this.attemptCount;
    }

    public boolean attemptExpired() {
        return System.currentTimeMillis() - this.attemptTimestamp > ATTEMPT_EXPIRATION_TIMESTAMP;
    }

    public boolean attemptLocked(String newSdkVersion) {
        // The lock applies only to the version that was locked; any other version reads as
        // unlocked.
        return this.newSdkVersion.equals(newSdkVersion) && this.locked;
    }

    public void lockAttempt() {
        // Zeroing the timestamp makes attemptExpired true from now on, while the locked flag keeps
        // updateAttempt from counting further for this version.
        this.attemptTimestamp = 0L;
        this.locked = true;
        this.saveInstance();
    }

    public void removeAttempt() {
        this.newSdkVersion = "";
        this.attemptCount = 0;
        this.attemptTimestamp = 0L;
        this.locked = false;
        this.saveInstance();
    }

    /**
     * Example: with stored version X and count 0 started 10 h ago, updateAttempt(X) changes
     * nothing. After 40 h it raises the count to 1 and restamps it. updateAttempt(Y) instead
     * resets to Y with count 0, unlocked and timestamped now.
     */
    public void updateAttempt(String newSdkVersion) {
        // If the new version is the same than latest one
        if (this.newSdkVersion.equals(newSdkVersion)) {
            // Not expired yet or currently locked -> keep the current attempt
            if (!this.attemptExpired() || this.attemptLocked(newSdkVersion)) {
                return;
            }
            // Previous attempt expired -> count the next one
            this.attemptCount++;
        } else {
            // New version, update it and reset
            this.newSdkVersion = newSdkVersion;
            this.attemptCount = 0;
            this.locked = false;
        }

        this.attemptTimestamp = System.currentTimeMillis();

        this.saveInstance();
    }
}
