/*
 * Wraps a native engine behind Java methods: loading the class loads the "engine" shared library,
 * and the static Create builds an instance whose native side is set up asynchronously, then hands
 * it to the caller through CreateCallback on a Handler. Nearly every other member is a native
 * method implemented in that library. Most return void and report results through a
 * TLCompletionListener, TLQueryListener or TLQueryListenerPaginated, while a few return values
 * directly. Calls made through EngineExecutor are bracketed by LockActivation and
 * UnlockActivation, and Destroy forwards to the native teardown.
 */
package com.mivaren.internal;

import android.os.Handler;

import androidx.core.util.Pair;

import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.listeners.TLLocationListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.listeners.TLTelematicsAlarmListener;
import com.mivaren.apis.listeners.TLTelematicsEventListener;
import com.mivaren.apis.objects.TLChatContact;
import com.mivaren.apis.objects.TLChatToken;
import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.apis.objects.TLComment;
import com.mivaren.apis.objects.TLDrivingScore;
import com.mivaren.apis.objects.TLDrivingScoreReport;
import com.mivaren.apis.objects.TLFeeaEvent;
import com.mivaren.apis.objects.TLFuelTransaction;
import com.mivaren.apis.objects.TLGeoFence;
import com.mivaren.apis.objects.TLGeoFenceCollection;
import com.mivaren.apis.objects.TLGroup;
import com.mivaren.apis.objects.TLId;
import com.mivaren.apis.objects.TLIdentityField;
import com.mivaren.apis.objects.TLIdentityFieldConfig;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.mivaren.apis.objects.TLIvmsScoreGroup;
import com.mivaren.apis.objects.TLIvmsScorePersonal;
import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobLog;
import com.mivaren.apis.objects.TLJobTemplate;
import com.mivaren.apis.objects.TLKitUpdateStatus;
import com.mivaren.apis.objects.TLLocation;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.objects.TLOrgField;
import com.mivaren.apis.objects.TLOrganization;
import com.mivaren.apis.objects.TLRegion;
import com.mivaren.apis.objects.TLRoute;
import com.mivaren.apis.objects.TLSchedule;
import com.mivaren.apis.objects.TLScheduleOverride;
import com.mivaren.apis.objects.TLTelematicsEvent;
import com.mivaren.apis.objects.TLTrip;
import com.mivaren.apis.objects.TLTripStateAggregate;
import com.mivaren.apis.objects.TLVehicle;
import com.mivaren.apis.objects.TLVehicleClass;
import com.mivaren.apis.objects.TLVehicleMake;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.apis.util.auth.TLAuthenticationManager;
import com.mivaren.internal.listeners.EngineEventListener;
import com.mivaren.internal.listeners.LogListener;
import com.mivaren.internal.listeners.LogoutListener;
import com.mivaren.internal.objects.TLData;
import com.mivaren.internal.pal.Pal;
import com.mivaren.internal.util.HandlerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ContextEngine {
    /**
     * Tag passed to TLDiag for this class's log lines.
     */
    private static final String LOG_AREA = "ContextEngine";

    static {
        // Runs once, when the class is initialized and before any native method here can be
        // linked. If the library can't be found, UnsatisfiedLinkError is thrown and class
        // initialization fails, and later uses of ContextEngine fail with NoClassDefFoundError.
        System.loadLibrary("engine");
        // Reached only after loading succeeded, so this log line marks a usable library.
        TLDiag.d(LOG_AREA, "Library loaded");
    }

    /**
     * Result channel for the static Create. OnSuccess receives the ready engine, and OnFail
     * receives the error code and message from native creation. Both are run through the Handler
     * captured in Create, not from inside the native callback.
     */
    public interface CreateCallback {
        void OnSuccess(ContextEngine engine);

        void OnFail(int err, String errMsg);
    }

    /**
     * Static entry point, and the only path in this class that calls the private constructor. It
     * returns at once; callers receive the instance only in OnSuccess, so nothing can be called on
     * it before creation has completed.
     */
    public static void Create(ClassLoader cl,
                              Pal pal, TLData data, TLAuthenticationManager authManager,
                              TLMonitoringMode monitoringMode,
                              CreateCallback cb) {
        final ContextEngine engine = new ContextEngine();

        // The handler is fetched before the native call, so results are posted back to it
        // whichever thread the native side invokes the listener on. Handler.post enqueues the
        // runnable, so cb runs later even if creation finishes within this call. If the handler's
        // looper has quit, post returns false and cb is not run.
        final Handler handler = HandlerUtils.currentHandler();

        // Adapts the completion listener that the native code expects into CreateCallback. The
        // success branch closes over engine, so the instance being created is the one handed out.
        engine.Create(cl, pal, data, authManager, monitoringMode, new com.mivaren.apis.listeners.TLCompletionListener() {
            @Override
            public void OnFail(int errCode, String errMsg) {
                handler.post(() -> cb.OnFail(errCode, errMsg));
            }

            @Override
            public void OnSuccess() {
                handler.post(() -> cb.OnSuccess(engine));
            }
        });
    }

    /**
     * Forwards to the native teardown. The Java object stays allocated afterwards, so an
     * EngineExecutor given it through setEngine keeps referring to it until resetEngine is called
     * or the object is collected.
     */
    public void Destroy() {
        DestroyNtvEng();
    }

    /**
     * Private, so Java callers outside this class can obtain an instance only through Create.
     */
    private ContextEngine() {
    }

    /**
     * Instance half of creation: it converts the monitoring mode to its ordinal for JNI, so the
     * native side sees the declaration position. The first TLMonitoringMode constant arrives as 0
     * and the second as 1, so reordering the enum changes what native code receives. A null
     * monitoringMode throws NullPointerException here, before native code is reached.
     */
    private void Create(ClassLoader cl,
                        Pal pal, TLData data, TLAuthenticationManager authManager,
                        TLMonitoringMode monitoringMode,
                        com.mivaren.apis.listeners.TLCompletionListener cb) {
        CreateNtvEng(cl, pal, data, authManager, monitoringMode.ordinal(), cb);
    }

    /**
     * Native creation; it reports completion through cb, which the static Create wraps to post
     * onto its Handler.
     */
    private native void CreateNtvEng(ClassLoader cl,
                                     Pal pal, TLData data, TLAuthenticationManager authManager,
                                     int monitoringMode,
                                     com.mivaren.apis.listeners.TLCompletionListener cb);

    /**
     * Native counterpart of Destroy.
     */
    private native void DestroyNtvEng();

    /**
     * Static, so it can be called without an instance once the class and library are loaded; the
     * level is a single char.
     */
    public static native void NtvLog(char level, String area, String message);

    /**
     * Also static, so LogListener registration is not tied to any engine instance.
     * UnregisterDiagListener takes the same listener object.
     */
    public static native void RegisterDiagListener(LogListener lis);

    public static native void UnregisterDiagListener(LogListener lis);

    /**
     * StartManualTrip and StartSingleManualTrip return a String; StopManualTrip takes a String
     * uuid, and StopAllManualTrips takes no argument.
     */
    public native String StartManualTrip();

    public native String StartSingleManualTrip();

    public native void StopManualTrip(String uuid);

    public native void StopAllManualTrips();

    /**
     * These getters return plain ints synchronously, and RegisterActivityListener likewise takes
     * the activity types as a single int.
     */
    public native int CurrentActivityType();

    public native int GetActivityRate();

    public native void SetActivityRate(int rate);

    public native String GetActivityLabel();

    public native void SetActivityLabel(String label);

    /**
     * Each of these three delays is exposed as a pair of Java overloads sharing one name: the
     * no-argument form reads the value and the int form writes it.
     */
    public native int InitialTripUploadDelay();

    public native void InitialTripUploadDelay(int delay);

    public native int TripUpdateUploadDelay();

    public native void TripUpdateUploadDelay(int delay);

    public native int WifiUploadDelay();

    public native void WifiUploadDelay(int delay);

    /**
     * Listener registration here returns a boolean from native, unlike RegisterEngineEvent below,
     * which returns void. Each Unregister takes the same listener object that was passed to
     * Register.
     */
    public native boolean RegisterActivityListener(int activityTypes, TLActivityListener lis);

    public native boolean UnregisterActivityListener(TLActivityListener lis);

    public native boolean RegisterTelematicsEventListener(TLTelematicsEventListener lis);

    public native boolean UnregisterTelematicsEventListener(TLTelematicsEventListener lis);

    public native boolean RegisterTelematicsAlarmListener(TLTelematicsAlarmListener lis);

    public native boolean UnregisterTelematicsAlarmListener(TLTelematicsAlarmListener lis);

    public native boolean RegisterLomaListener(TLLocationListener lis);

    public native boolean UnregisterLomaListener(TLLocationListener lis);

    public native void RegisterEngineEvent(EngineEventListener lis);

    public native void UnregisterEngineEvent(EngineEventListener lis);

    /**
     * From here most calls are asynchronous: they return void and deliver the outcome through the
     * last parameter. That parameter is a TLCompletionListener for plain success or failure, a
     * TLQueryListener carrying a typed result, or a TLQueryListenerPaginated for calls taking
     * offset and limit. EngineExecutor's TLDispatch and TLQuery overloads match these three
     * listener types.
     */
    public native void PutIdentityFields(java.util.List<TLIdentityField> fields, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void GetIdentityComments(int sinceId, int orgId, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLComment>> cb);

    public native void PostIdentityComment(int sinceId, int orgId, String message, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void GetJobComments(int jobId, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLComment>> cb);

    public native void PostJobComment(int jobId, String message, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void PostVehicleType(String vehicleType, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void SetIdentityOrgFieldBool(int id, int orgId, boolean data, com.mivaren.apis.listeners.TLCompletionListener cb);

    /**
     * The date is passed both as a long named dateUnix and as a String, so callers supply both
     * forms; SetMyIdentityOrgFieldDate follows the same pattern.
     */
    public native void SetIdentityOrgFieldDate(int id, int orgId, long dateUnix, String date, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void SetIdentityOrgFieldNumber(int id, int orgId, double data, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void SetIdentityOrgFieldText(int id, int orgId, String data, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void PutMyJobTitle(int orgId, String jobTitle, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void SendAlert(String os, String appVersion, com.mivaren.apis.listeners.TLCompletionListener cb);

    /**
     * Unlike the other job calls, creation reports through a TLQueryListener<Integer> rather than
     * a completion listener, so it yields an Integer result.
     */
    public native void CreateJob(int orgId, long startTime, long dueTime, String description, TLQueryListener<Integer> cb);

    /**
     * customerId is a boxed Long, so null can be passed through to the native side;
     * UpdateJobTaskNumber's Double value is boxed in the same way.
     */
    public native void UpdateJobCustomer(int jobId, Long customerId, com.mivaren.apis.listeners.TLCompletionListener cb);

    /**
     * Time-based job updates pair a long time with a time zone name string.
     */
    public native void UpdateJobDueDate(int jobId, long dueTime, String timeZoneName, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobEndTime(int jobId,long endTime, String endTimeZone, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobEndTimeEstimate(int jobId,long endTime, String endTimeZone,com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobIsView(int jobId, boolean isView, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobStartTime(int jobId,long startTime, String startTimeZone,com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobStartTimeEstimate(int jobId,long startTime, String startTimeZone,com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobState(int jobId,String state, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobProgress(int jobId, String progress, com.mivaren.apis.listeners.TLCompletionListener cb);

    /**
     * Task updates are split by value type (text, number, bool, date), and each is addressed by
     * jobId and taskID with a label.
     */
    public native void UpdateJobTaskText(int jobId,int taskID, String label,String value,com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobTaskNumber(int jobId,int taskID, String label,Double value,com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobTaskBool(int jobId,int taskID, String label,boolean value,com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobTaskDate(int jobId,int taskID, String label,long value, String valueTimeZone,com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void DeleteJob(int jobId, com.mivaren.apis.listeners.TLCompletionListener cb);

    /**
     * Assignees are passed as a List of boxed Integers.
     */
    public native void UpdateJobAssignees(int jobId, List<Integer> assignees, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void UpdateJobVehicle(int jobId, int vehicleId, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void SimulateCrash();

    public native void JoinGroup(String accessCode, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void LeaveGroup(int id, com.mivaren.apis.listeners.TLCompletionListener cb);

    public native void QueryIvmsScoresPersonal(int offset, int limit, com.mivaren.apis.listeners.TLQueryListenerPaginated<ArrayList<TLIvmsScorePersonal>> tlQueryListener);

    public native void QueryIvmsScoresGroup(String accessCode, com.mivaren.apis.listeners.TLQueryListener<ArrayList<TLIvmsScoreGroup>> tlQueryListener);

    public native void AddVehicle(String licensePlate, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void DelVehicle(String licensePlate, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void DeleteAccount(com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void PutPushToken(String token, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void QueryVehicles(TLQueryListener<ArrayList<TLVehicle>> tlQueryListener);

    public native void SetCurrVehicle(String licensePlate, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void PutTrip(String tripId, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void QueryTrips(long startTime, long endTime, int limit, TLQueryListener<ArrayList<TLTrip>> listener);

    /**
     * Synchronous: the active manual trips come back as the call's return value rather than
     * through a listener.
     */
    public native ArrayList<TLTrip> QueryActiveManualTrips();

    public native void QueryTrip(String tripId, TLQueryListener<ArrayList<TLTrip>> listener);

    public native void TagTrip(String tripId, String tag, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void QuerySchedules(TLQueryListener<ArrayList<TLSchedule>> tlQueryListener);

    public native void QueryOverrides(TLQueryListener<ArrayList<TLScheduleOverride>> listener);

    public native void PutSchedule(String json, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void DelSchedule(String id, com.mivaren.apis.listeners.TLCompletionListener listener);

    /**
     * Takes the override id as an int, as ClearScheduleOverride below does, while DelSchedule
     * takes a String id.
     */
    public native void OverrideSchedule(int id, String reason, com.mivaren.apis.listeners.TLCompletionListener listener);

    // to 'undo' an override.
    public native void ClearScheduleOverride(int id, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void MonitorTrips(boolean doIt);

    public native boolean IsMonitoringTrips();

    public native boolean IsSynchronized();

    public native void GetFuelTransaction(long id, TLQueryListener<ArrayList<TLFuelTransaction>> listener);

    public native void GetFeeaEvent(long id, TLQueryListener<ArrayList<TLFeeaEvent>> listener);

    public native void GetTelematicsEvent(long id, TLQueryListener<ArrayList<TLTelematicsEvent>> listener);

    /**
     * Each waypoint is an androidx Pair of two boxed Doubles.
     */
    public native void GetDirections(ArrayList<Pair<Double, Double>> waypoints, TLQueryListener<ArrayList<TLRoute>> listener);

    public native void GetTripTelematicsEvents(String tripId, TLQueryListener<ArrayList<TLTelematicsEvent>> listener);

    public native void CheckSdkUpdateStatus(TLQueryListener<ArrayList<TLKitUpdateStatus>> listener);

    public native void QueryScores(TLQueryListener<ArrayList<TLDrivingScoreReport>> listener);

    public native void GetTripScore(String tripId, TLQueryListener<ArrayList<TLDrivingScore>> cb);

    public native void GetTripWeeklyDistance(TLQueryListener<Double> listener);

    public native void GetTripTotalDistance(TLQueryListener<Double> listener);

    /**
     * LoggedIn takes no listener, while LoggedOut takes a LogoutListener.
     */
    public native void LoggedIn();

    public native void LoggedOut(LogoutListener lis);

    /**
     * EngineExecutor calls LockActivation before every operation it runs and calls
     * UnlockActivation in a finally block, even when LockActivation returned false, so the native
     * side sees an unlock for each lock attempt.
     */
    public native boolean LockActivation();

    public native void UnlockActivation();

    public native void QueryClientConfigs(TLQueryListener<ArrayList<TLClientConfig>> listener);

    public native void GetOrganizations(TLQueryListener<ArrayList<TLOrganization>> listener);

    public native void GetGroups(TLQueryListener<ArrayList<TLGroup>> listener);

    public native void GetRegionList(TLQueryListener<ArrayList<TLRegion>> listener);

    public native void LeaveOrg(int id, com.mivaren.apis.listeners.TLCompletionListener listener);

    /**
     * startTime and endTime are longs and limit is an int, as in QueryTrips.
     */
    public native void QueryLocations(long startTime, long endTime, int limit, TLQueryListener<ArrayList<TLLocation>> listener);

    public native void GetTripStateAggregate(long since, long until, TLQueryListener<ArrayList<TLTripStateAggregate>> listener);

    public native void GetGeoFenceCollections(int offset, int limit, TLQueryListenerPaginated<ArrayList<TLGeoFenceCollection>> listener);

    /**
     * Filters are passed as lists of strings for collection ids, fence ids and tags, along with
     * offset and limit.
     */
    public native void GetGeoFences(List<String>collectionId, List<String> id, List<String> tag, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLGeoFence>> listener);

    public native void GetGeoFence(String id, TLQueryListener<ArrayList<TLGeoFence>> listener);

    /**
     * isPending and isDeleted are boxed Booleans, so each can be null as well as true or false.
     */
    public native void SearchHumanIdentity(ArrayList<Long> orgId, ArrayList<Long> groupId, String searchTerm, Boolean isPending, Boolean isDeleted, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLIdentityHuman>> listener);

    public native void CreateIdentityHuman(String firstName, String lastName, String phoneNumber, String email, ArrayList<Integer> orgIds, boolean init, TLQueryListener<ArrayList<TLIdentityHuman>> listener);

    public native void SearchVehicleIdentity(String term, ArrayList<Integer> orgId, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLIdentityVehicle>> listener);

    /**
     * identityId is a boxed Integer and may be null, while orgId is a primitive int.
     */
    public native void CreateIdentityVehicle(int orgId, String make, String model, String year, String licensePlate, String color, String details, Integer identityId, TLQueryListener<ArrayList<TLIdentityVehicle>> listener);

    /**
     * Yields a single Integer through the listener rather than a list. The address label is an int
     * here but a String in UpdateMyIdentityAddress.
     */
    public native void CreateMyIdentityAddress(int label, String street0, String street1, String city, String state, String zip, String country, String details, String phone, TLQueryListener<Integer> listener);

    public native void PutTripVehiclePersonal(String tripId, String identityVehRefId, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void DelTripVehiclePersonal(String tripId, String identityVehRefId, com.mivaren.apis.listeners.TLCompletionListener listener);

    /**
     * Each Long key maps to a list of strings.
     */
    public native void GetPersonalInfo(Map<Long, List<String>> refIDsAndFields, TLQueryListener<ArrayList<TLIdentityPersonal>> tlQueryListener);

    /**
     * Both this and QueryScheduleStates take a caller-supplied map and have neither a listener nor
     * a return value.
     */
    public native void GetOverrides(Map<Integer, String> map);

    public native void QueryScheduleStates(Map<Integer, String> map);

    public native void QueryExpectedSchedules(TLQueryListener<ArrayList<TLSchedule>> tlQueryListener);

    public native void SetFileIdentity(String identityRefId, String filestackURL, String mimeType, int fileSize, TLQueryListener<ArrayList<com.mivaren.apis.objects.TLAttachment>> listener);

    /**
     * The attachment is identified by a TLId plus an int attachment id, whereas SetFileIdentity
     * takes the ref id as a String.
     */
    public native void DeleteFileIdentity(TLId refId, int attachmentId, com.mivaren.apis.listeners.TLCompletionListener completionListener);

    public native void SetFileJob(String jobRefId, String filestackURL, String mimeType, int fileSize, TLQueryListener<ArrayList<com.mivaren.apis.objects.TLAttachment>> listener);

    public native void GetJobLogs(ArrayList<Integer> ids, ArrayList<Integer> groups, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLJobLog>> listener);

    /**
     * Most filters are nullable boxed Booleans or lists; sort is a String and ascending is a boxed
     * Boolean.
     */
    public native void GetJobs(List<Long> orgId, String footprint, Boolean assignedToMe, Boolean archived, Boolean activeOnly, List<Long> jobs, List<String> customers, List<String> tags, String sort, Boolean ascending, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLJob>> listener);

    public native void GetChatToken(TLQueryListener<ArrayList<TLChatToken>> tlQueryListener);

    public native void GetChatContacts(TLQueryListener<ArrayList<TLChatContact>> tlQueryListener);

    public native void QueryVehicleClasses(TLQueryListener<ArrayList<TLVehicleClass>> listener);

    public native void GetVehicleMakeList(String models, TLQueryListener<ArrayList<TLVehicleMake>> listener);

    public native void DeleteFileJob(TLId refId, int attachmentId, com.mivaren.apis.listeners.TLCompletionListener listener);

    public native void GetIdentityFieldConfigs(TLQueryListener<ArrayList<TLIdentityFieldConfig>> listener);

    public native void GetIdentityFields(TLQueryListener<ArrayList<TLIdentityField>> listener);

    public native void GetIdentityOrgFieldConfigs(ArrayList<Integer> orgIds, Boolean isOptional, Boolean isLibrary, Boolean isDeleted, Boolean isVehicleFields, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLOrgField>> tlQueryListenerPaginated);


    //- Identity
    public native TLIdentityVehicle GetDefaultIdentityVehicle(long vehicleID);

    /**
     * Together with GetDefaultIdentityVehicle above, which returns a TLIdentityVehicle directly
     * for a long vehicle id, this is synchronous: it takes a vehicle with the same kind of id and
     * has no listener.
     */
    public native void SetDefaultIdentityVehicle(TLIdentityVehicle identityVehicle, long vehicleID);

    public native void GetMyIdentity(ArrayList<Integer> orgIds, Boolean isLegacy, TLQueryListener<ArrayList<TLIdentityHuman>> tlQueryListener);

    public native void SetMyIdentityPhone(String label, String phone, String countryCode, boolean isPrimary, com.mivaren.apis.listeners.TLCompletionListener completionListener);

    public native void DeleteMyIdentityPhone(String phone,  com.mivaren.apis.listeners.TLCompletionListener completionListener);

    public native void UpdateMyIdentity(String firstName, String lastName, String phoneNumber, String email,String companyName, String imagePath, com.mivaren.apis.listeners.TLCompletionListener completionListener);

    public native void UpdateMyIdentityAddress(int id, String label, String street0, String street1, String city, String state, String zip, String country, String details, com.mivaren.apis.listeners.TLCompletionListener completionListener);

    public native void DeleteMyIdentityAddress(int addressId, com.mivaren.apis.listeners.TLCompletionListener completionListener);

    /**
     * Per-type setters for the caller's own org fields, each keyed by the org field id.
     */
    public native void SetMyIdentityOrgFieldText(int orgFieldId, String text, com.mivaren.apis.listeners.TLCompletionListener completionListener);
    public native void SetMyIdentityOrgFieldNumber(int orgFieldId, double number, com.mivaren.apis.listeners.TLCompletionListener completionListener);
    public native void SetMyIdentityOrgFieldDate(int orgFieldId, long unixDate, String localTimeStr, com.mivaren.apis.listeners.TLCompletionListener completionListener);
    public native void SetMyIdentityOrgFieldBool(int orgFieldId, boolean isChecked, com.mivaren.apis.listeners.TLCompletionListener completionListener);

    public native void SetGeoFenceCollection(String collectionId, String data, TLQueryListener<ArrayList<TLGeoFenceCollection>> tlQueryListener);

    /**
     * collectionId is a boxed Integer here but a String in SetGeoFenceCollection.
     */
    public native void SetGeoFences(Integer collectionId, ArrayList<TLGeoFence> fences, TLQueryListener<ArrayList<TLGeoFence>> listener);

    public native void GetJobTemplates(ArrayList<Integer> orgId, ArrayList<Integer> jobTemplateId, Boolean isDeleted, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLJobTemplate>> listener);

    /**
     * The result is a single Integer rather than a list.
     */
    public native void GetJobsUndoneCount(TLQueryListener<Integer> listener);

    public native void SetJobLink(int jobId, int jobLinkId, String linkTaskId, int linkTypeId, com.mivaren.apis.listeners.TLCompletionListener completionListener);

}
