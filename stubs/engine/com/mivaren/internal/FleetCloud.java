/*
 * Every give call copies the item and, if it has no id, gives it the account's next id. It then
 * files the item under its kind in Account.given, keyed by the id as a string, so an item given
 * again with the same id replaces the earlier one. Jobs go into Account.jobs instead, which the
 * engine's own job calls read and change. The send calls keep the event the same way and then pass
 * it to ShadowContextEngine.telematics, which reaches only the listeners of engines signed in as
 * that user. The package-private given methods return snapshots taken under the account lock.
 */
package com.mivaren.internal;

import static com.mivaren.internal.EngineStore.copy;
import static com.mivaren.internal.EngineStore.put;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): what the fleet's
 * administrators set up in the cloud and the app only reads, given to the stand-in by a run's own
 * calls, as Places' stand-in is given places. The data joins the account of the user the engine is
 * signed in as (the auth manager's User()) in EngineStore and is answered by the SDK's own queries;
 * nothing is pre-loaded. Each item is the JSON that the SDK's TL* object of that kind reads; an id
 * it has is kept, else the engine gives the next one.
 */
public final class FleetCloud {

    private FleetCloud() {
    }

    /** A client configuration with its entries and features ("clientConfigs", "orgs"): QueryClientConfigs. */
    public static void giveClientConfig(String user, JSONObject config) {
        give(user, "clientConfig", config);
    }

    /** A vehicle class: QueryVehicleClasses. */
    public static void giveVehicleClass(String user, JSONObject vehicleClass) {
        give(user, "vehicleClass", vehicleClass);
    }

    /** A job template: GetJobTemplates (the SDK's QueryJobTemplates). Answers its id. */
    public static int giveJobTemplate(String user, JSONObject template) {
        return give(user, "jobTemplate", template).optInt("id");
    }

    /**
     * A job as a dispatcher makes it (title, description, addresses, priority, geofence id, trigger
     * event, choice tasks, ...): GetJobs answers it and the app's own calls change it. Answers its id.
     */
    public static int giveJob(String user, JSONObject job) {
        EngineStore.Account acc = EngineStore.account(user);
        synchronized (acc) {
            JSONObject item = withId(acc, job);
            acc.jobs.put(item.optInt("id"), item);
            return item.optInt("id");
        }
    }

    /** A driving score report: QueryScores. */
    public static void giveScoreReport(String user, JSONObject report) {
        give(user, "scoreReport", report);
    }

    /** One of the user's IVMS scores: QueryIvmsScoresPersonal, paged. */
    public static void giveIvmsScorePersonal(String user, JSONObject score) {
        give(user, "ivmsPersonal", score);
    }

    /** The IVMS scores of the group with the access code (one the user joined): QueryIvmsScoresGroup. */
    public static void giveIvmsScoreGroup(String user, String accessCode, JSONObject score) {
        give(user, "ivmsGroup/" + accessCode, score);
    }

    /** A fuel transaction (from a fuel card provider): GetFuelTransaction. Answers its id. */
    public static long giveFuelTransaction(String user, JSONObject transaction) {
        return give(user, "fuelTransaction", transaction).optLong("id");
    }

    /** A FEEA event (from a vehicle camera): GetFeeaEvent. Answers its id. */
    public static long giveFeeaEvent(String user, JSONObject event) {
        return give(user, "feeaEvent", event).optLong("id");
    }

    /**
     * A telematics event (of the trip its "tripId" names): GetTelematicsEvent and
     * GetTripTelematicsEvents. Answers its id.
     */
    public static long giveTelematicsEvent(String user, JSONObject event) {
        return give(user, "telematicsEvent", event).optLong("id");
    }

    /** A live telematics event: kept as giveTelematicsEvent keeps it and handed to the registered listeners. */
    public static long sendTelematicsEvent(String user, JSONObject event) {
        JSONObject kept = give(user, "telematicsEvent", event);
        ShadowContextEngine.telematics(user, kept, null);
        return kept.optLong("id");
    }

    /** A live telematics alarm: the event, kept, and the alarm rule it raised, handed to the registered alarm listeners. */
    public static long sendTelematicsAlarm(String user, JSONObject event, JSONObject alarmRule) {
        JSONObject kept = give(user, "telematicsEvent", event);
        ShadowContextEngine.telematics(user, kept, copy(alarmRule));
        return kept.optLong("id");
    }

    /**
     * A fleet group with its access code ("accessCode"), its name ("name") and its organization's id
     * and name ("orgId", "organization"): JoinGroup joins it by the code, and the user becomes a
     * member of the organization.
     */
    public static void giveFleetGroup(String user, JSONObject group) {
        give(user, "fleetGroup", group);
    }

    /** The SDK update status ("updateAvailable", "updateMandatory", "minimalTLKitVersion"): CheckSdkUpdateStatus. */
    public static void giveSdkUpdateStatus(String user, JSONObject status) {
        give(user, "sdkUpdateStatus", status);
    }

    // What the stand-in's queries read

    /** The items of a kind given to the account, in the order given. */
    static List<JSONObject> given(EngineStore.Account acc, String kind) {
        synchronized (acc) {
            return new ArrayList<>(kind(acc, kind).values());
        }
    }

    /** The item of a kind given under id, else null. */
    static JSONObject given(EngineStore.Account acc, String kind, Object id) {
        synchronized (acc) {
            return kind(acc, kind).get(String.valueOf(id));
        }
    }

    private static JSONObject give(String user, String kind, JSONObject item) {
        EngineStore.Account acc = EngineStore.account(user);
        synchronized (acc) {
            JSONObject kept = withId(acc, item);
            kind(acc, kind).put(kept.optString("id"), kept);
            return kept;
        }
    }

    private static Map<String, JSONObject> kind(EngineStore.Account acc, String kind) {
        return acc.given.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** A copy of the item, with the next id when it has none. */
    private static JSONObject withId(EngineStore.Account acc, JSONObject item) {
        JSONObject kept = copy(item);
        if (kept.optString("id", "").isEmpty()) {
            put(kept, "id", acc.nextId());
        }
        return kept;
    }
}
