package com.mivaren.apis;

import android.os.Handler;

import androidx.core.util.Pair;

import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLAddress;
import com.mivaren.apis.objects.TLAttachment;
import com.mivaren.apis.objects.TLChatContact;
import com.mivaren.apis.objects.TLChatToken;
import com.mivaren.apis.objects.TLComment;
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
import com.mivaren.apis.objects.TLOrgField;
import com.mivaren.apis.objects.TLOrganization;
import com.mivaren.apis.objects.TLPhone;
import com.mivaren.apis.objects.TLRoute;
import com.mivaren.apis.objects.TLSchedule;
import com.mivaren.apis.objects.TLScheduleOverride;
import com.mivaren.apis.objects.TLTimeZone;
import com.mivaren.apis.objects.TLTrip;
import com.mivaren.apis.objects.TLVehicle;
import com.mivaren.apis.objects.TLVehicleClass;
import com.mivaren.apis.objects.TLVehicleMake;
import com.mivaren.apis.objects.TLVehicleType;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * This manager handles jobs, trips, users, vehicles and organizations.
 */
public class TLFleetManager {
    WrapperMapper wrappers = new WrapperMapper();
    private final EngineExecutor executor;

    /**
     * Every request this manager makes goes through this executor; the manager holds no engine of
     * its own. Each helper below receives the engine as its last argument from the executor.
     */
    public TLFleetManager(EngineExecutor executor) {
        this.executor = executor;
    }

    /**
     * Updates the start time of a job
     *
     * @param jobId to identify the job to update
     * @param startTime start time
     * @param timezone timezone
     * @param listener the result listener
     */
    public void UpdateJobStartTime(final int jobId, final long startTime,
                                   final TimeZone timezone, final TLCompletionListener listener) {
        // The handler is taken here, on the calling thread, before dispatch. The lambda runs later
        // under the executor's control, and this captured handler is what WrapListener receives
        // alongside the listener. Every asynchronous method in this class follows the same order:
        // capture the handler first, then dispatch.
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobStartTime(jobId, startTime, timezone, listener, handler, ctx));
    }

    /**
     * Update the due time of a job
     *
     * @param jobId    to identify the job to update
     * @param dueTime  job due time
     * @param timezone timezone
     * @param listener the result listener
     */
    public void UpdateJobDueDate(final int jobId, final long dueTime,
                                 final TimeZone timezone, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobDueDate(jobId, dueTime, timezone, listener, handler, ctx));
    }

    /**
     * Update the ID of the vehicle associated with a job
     *
     * @param jobId    to identify the job to update
     * @param vehicleId id of the vehicle to associate with the job
     * @param listener the result listener
     */
    public void UpdateJobVehicle(final int jobId, final int vehicleId,
                                 final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobVehicle(jobId, vehicleId, listener, handler, ctx));
    }

    /**
     * Updates the ID of the customer of a job
     *
     * @param jobId    to identify the job to update
     * @param customer customer id
     * @param listener the result listener
     */
    public void UpdateJobCustomer(final int jobId, final Long customer,
                                  final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobCustomer(jobId, customer, listener, handler, ctx));
    }

    /**
     * Update the value of a text type job task
     *
     * @param jobId
     * @param taskId
     * @param key
     * @param value
     * @param listener
     */
    public void UpdateJobTaskText(final int jobId, final int taskId,
                                  final String key, final String value,
                                  final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobTaskText(jobId, taskId, key, value, listener, handler, ctx));
    }

    /**
     * Updates the value of a number task from a job
     *
     * @param jobId
     * @param taskId
     * @param key
     * @param value
     * @param listener
     */
    public void UpdateJobTaskNumber(final int jobId, final int taskId,
                                    final String key, final Double value,
                                    final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobTaskNumber(jobId, taskId, key, value, listener, handler, ctx));
    }

    /**
     * Updates the value of a date type job task
     *
     * @param jobId to identify the job to update
     * @param taskId
     * @param key
     * @param value
     * @param timezone timezone
     * @param listener the result listener
     */
    public void UpdateJobTaskDate(final int jobId, final int taskId,
                                  final String key, final long value,
                                  final TimeZone timezone,
                                  final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The engine is called directly here rather than through a private helper. The time zone
        // is still converted with TLTimeZone.ToSvrFmt inside the lambda, on the executor side.
        executor.TLDispatch(listener, thisContextEngine ->
                thisContextEngine.UpdateJobTaskDate(jobId, taskId, key, value, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler)));
    }

    /**
     * Updates the value of a boolean type job task
     *
     * @param jobId to identify the job to update
     * @param taskId
     * @param key
     * @param value
     * @param listener the result listener
     */
    public void UpdateJobTaskBool(final int jobId, final int taskId,
                                  final String key, final boolean value,
                                  final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, thisContextEngine ->
                thisContextEngine.UpdateJobTaskBool(jobId, taskId, key, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler)));
    }

    /**
     * Sets the job progress state
     *
     * @param jobId    to identify the job to update
     * @param progress progress state
     * @param listener the result listener
     */
    public void UpdateJobProgress(final int jobId, final TLJob.Progress progress,
                                  final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobProgress(jobId, progress, listener, handler, ctx));
    }

    /**
     * Sets the job state
     *
     * @param jobId to identify the job to update
     * @param state job state
     * @param listener the result listener
     */
    public void UpdateJobState(final int jobId, final TLJob.State state,
                               final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobState(jobId, state, listener, handler, ctx));
    }

    /**
     * Updates the end time of a job
     *
     * @param jobId to identify the job to update
     * @param endTime end time
     * @param timezone timezone
     * @param listener the result listener
     */
    public void UpdateJobEndTime(final int jobId, final long endTime,
                                 final TimeZone timezone,
                                 final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobEndTime(jobId, endTime, timezone, listener, handler, ctx));
    }

    /**
     * Updates the start time estimate of a job
     *
     * @param jobId to identify the job to update
     * @param startEstimate start estimate
     * @param timezone timezone
     * @param listener the result listener
     */
    public void UpdateJobStartTimeEstimate(final int jobId,
                                           final long startEstimate,
                                           final TimeZone timezone,
                                           final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobStartTimeEstimate(jobId, startEstimate, timezone, listener, handler, ctx));

    }

    /**
     * Updates the end time estimate of a job
     *
     * @param jobId to identify the job to update
     * @param endEstimate end estimate
     * @param timezone timezone
     * @param listener the result callback
     */
    public void UpdateJobEndTimeEstimate(final int jobId, final long endEstimate,
                                         final TimeZone timezone,
                                         final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobEndTimeEstimate(jobId, endEstimate, timezone, listener, handler, ctx));
    }

    /**
     * Sets the assignees associated with a job.
     *
     * @param jobId     to identify the job to update
     * @param assignees assignees
     * @param listener  the result listener
     */
    public void UpdateJobAssignees(final int jobId, final List<Integer> assignees,
                                   final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobAssignees(jobId, assignees, listener, handler, ctx));
    }

    /**
     * Sets whether or not a job is viewed
     *
     * @param jobId to identify the job to update
     * @param isView true if job viewed
     * @param listener the result listener
     */
    public void UpdateJobIsView(final int jobId, final boolean isView,
                                final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateJobIsView(jobId, isView, listener, handler, ctx));
    }

    /**
     * Appends a comment to a job
     *
     * @param jobId
     * @param comment
     * @param listener
     */
    public void PostJobComment(final int jobId, final String comment,
                               final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> {
            // The engine is called directly here rather than through a private helper.
            ctx.PostJobComment(jobId, comment, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
        });
    }

    /**
     * Gets jobs by id
     *
     * @param jobId ids of the jobs
     * @param page
     * @param pageSize
     * @param listener the result listener
     */
    public void QueryJobs(final List<Long> jobId, final int page, final int pageSize, final TLQueryListenerPaginated<ArrayList<TLJob>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // Only ids and paging reach the engine from this overload; queryJobsAll fills every other
        // filter with an empty or null value.
        executor.TLQuery(listener, ctx -> queryJobsAll(jobId, page, pageSize, listener, handler, ctx));
    }

    /**
     * Queries jobs
     *
     * @param text
     * @param isActive
     * @param isUrgent
     * @param isOverdue
     * @param assigneeIds
     * @param status
     * @param priority
     * @param sortBy
     * @param sortOrder
     * @param page
     * @param pageSize
     * @param listener the result listener
     */
    public void QueryJobs(final String text,
                          final Boolean isActive,
                          final Boolean isUrgent,
                          final Boolean isOverdue,
                          final List<Long> assigneeIds,
                          final List<TLJob.Progress> status,
                          final List<TLJob.Priority> priority,
                          final TLJob.SortBy sortBy,
                          final TLJob.SortOrder sortOrder,
                          final int page,
                          final int pageSize,
                          final TLQueryListenerPaginated<ArrayList<TLJob>> listener) {

        final Handler handler = HandlerUtils.currentHandler();
        // The helper takes status and priority first, ahead of the text and flags, so the argument
        // order differs from this method's parameters.
        executor.TLQuery(listener, ctx -> queryJobs(status, priority, text, isActive, isUrgent, isOverdue, assigneeIds, sortBy, sortOrder,page, pageSize, listener, handler, ctx));
    }

    /**
     * Dispatches a query to retrieve all Job Comments for the specified Job
     *
     * @param jobId
     * @param page
     * @param pageSize
     * @param listener the result listener
     */
    public void QueryJobComments(final int jobId, final int page,
                                 final int pageSize,
                                 final TLQueryListenerPaginated<ArrayList<TLComment>> listener) {

        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryJobComments(jobId, page, pageSize, listener, handler, ctx));
    }

    /**
     * Get all Undone Jobs Count.
     *
     * @param listener the result listener
     */
    public void QueryJobsUndoneCount(final TLQueryListener<Integer> listener) {

        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryJobsUndoneCount(listener, handler, ctx));
    }

    /**
     * Queries job logs
     *
     * @param jobIds
     * @param statuses
     * @param page
     * @param pageSize
     * @param listener the result listener
     */
    public void QueryJobLogs(final ArrayList<Integer> jobIds, final ArrayList<Integer> statuses,
                             final int page, final int pageSize,
                             final TLQueryListenerPaginated<ArrayList<TLJobLog>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // Hands each received log to the caller as a new instance
        TLQueryListenerPaginated<ArrayList<TLJobLog>> copying = new TLQueryListenerPaginated<ArrayList<TLJobLog>>() {
            @Override
            public void OnFail(int errorCode, String message) {
                listener.OnFail(errorCode, message);
            }

            @Override
            public void Result(int resultPage, int resultPageSize, int resultTotal, ArrayList<TLJobLog> logs) {
                // A null list from the engine would throw in the loop below, before the caller's
                // listener is reached. An empty list gives the caller an empty list.
                ArrayList<TLJobLog> copies = new ArrayList<>();
                for (TLJobLog log : logs) {
                    // The caller gets a new ArrayList whose entries come from
                    // TLJobLog.newInstance, not the list the engine delivered.
                    copies.add(TLJobLog.newInstance(log));
                }
                // Page, page size and total are forwarded unchanged; only the list is replaced.
                listener.Result(resultPage, resultPageSize, resultTotal, copies);
            }
        };
        // The wrapper, not the caller's listener, is handed to both the executor and queryJobLogs.
        // Anything reported on it therefore reaches the caller only through the forwarding OnFail
        // and Result above.
        executor.TLQuery(copying, ctx -> queryJobLogs(jobIds, statuses, page, pageSize, copying, handler, ctx));
    }

    /**
     * Queries job templates
     *
     * @param jobTypes
     * @param statuses
     * @param isActive
     * @param page
     * @param pageSize
     * @param listener the result listener
     */
    public void QueryJobTemplates(final ArrayList<Integer> jobTypes, final ArrayList<Integer> statuses,
                                  final Boolean isActive, final int page, final int pageSize,
                                  final TLQueryListenerPaginated<ArrayList<TLJobTemplate>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryJobTemplates(jobTypes, statuses, isActive, page, pageSize, listener, handler, ctx));
    }

    /**
     * Deletes an attachment from a job
     *
     * @param jobId
     * @param fileId
     * @param listener
     */
    public void DeleteAttachmentJob(final TLId jobId,
                                    final int fileId,
                                    final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> deleteAttachmentJob(jobId, fileId, listener, handler, ctx));
    }

    /**
     * Deletes an attachment from an identity
     *
     * @param identId
     * @param fileId
     * @param listener
     */
    public void DeleteAttachmentIdentity(final TLId identId,
                                         final int fileId,
                                         final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> deleteAttachmentIdentity(identId, fileId, listener, handler, ctx));
    }


    /**
     * Sets a link on a job
     *
     * @param jobId The Id of the job that is to be updated
     * @param linkId
     * @param url
     * @param type
     * @param listener will be called to inform application re: success or failure
     */
    public void SetJobLink(final int jobId, final int linkId, final String url, final int type,
                           final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setJobLink(jobId, linkId, url, type, listener, handler, ctx));
    }

    /**
     * Delete a job in the system
     *
     * @param jobId
     * @param listener callback
     */
    public void DeleteJob(final int jobId,
                          final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> deleteJob(jobId, listener, handler, ctx));
    }

    /**
     * Attaches a file to an identity
     *
     * @param fileName
     * @param fileData
     * @param fileType
     * @param identId
     * @param listener
     */
    public void SetAttachmentIdentity(final String fileName, final String fileData,
                                      final String fileType, final int identId,
                                      final TLQueryListener<ArrayList<TLAttachment>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> setAttachmentIdentity(fileName, fileData, fileType, identId, listener, handler, ctx));
    }

    /**
     * Attaches a file to a job
     *
     * @param fileName
     * @param fileData
     * @param fileType
     * @param jobId
     * @param listener
     */
    public void SetAttachmentJob(final String fileName, final String fileData,
                                 final String fileType, final int jobId,
                                 final TLQueryListener<ArrayList<TLAttachment>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> setAttachmentJob(fileName, fileData, fileType, jobId, listener, handler, ctx));
    }

    /**
     * Creates a new job
     *
     * @param templateId
     * @param dueTime
     * @param startEstimate
     * @param timezone
     * @param listener will be called to inform application re: success or failure
     */
    public void CreateJob(final int templateId, final long dueTime,
                          final long startEstimate,
                          final TimeZone timezone,
                          final TLQueryListener<Integer> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The time zone is converted with TLTimeZone.ToSvrFmt inside the lambda. The due time and
        // the start estimate are passed unchanged.
        executor.TLQuery(listener, ctx -> ctx.CreateJob(templateId, dueTime, startEstimate, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLQueryListener.class, listener, handler)));
    }

    /**
     * Sets a personal saved trip
     *
     * @param trip to put
     * @param listener will be called to inform application re: success or failure
     */
    public void PutTrip(TLTrip trip, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> putTrip(trip, listener, handler, ctx));
    }

    /**
     * Sets a personal saved schedule
     *
     * @param schedule to put
     * @param listener will be called to inform application re: success or failure
     */
    public void SetSchedule(TLSchedule schedule, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setSchedule(schedule, listener, handler, ctx));
    }

    /**
     * Queries expected schedules for the logged in user
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryExpectedSchedules(TLQueryListener<ArrayList<TLSchedule>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryExpectedSchedules(listener, handler, ctx));
    }

    /**
     * Queries schedules
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QuerySchedules(TLQueryListener<ArrayList<TLSchedule>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> querySchedules(listener, handler, ctx));
    }

    /**
     * Queries the current schedule overrides for the current identity
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryScheduleOverrides(TLQueryListener<ArrayList<TLScheduleOverride>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryScheduleOverrides(listener, handler, ctx));
    }

    /**
     * Clears an existing override from the current identity
     *
     * @param scheduleId
     * @param listener will be called to inform application re: success or failure
     */
    public void ClearScheduleOverride(final int scheduleId, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> clearScheduleOverride(scheduleId, listener, handler, ctx));
    }

    /**
     * Overrides an existing schedule
     *
     * @param scheduleId
     * @param overrideJson
     * @param listener will be called to inform application re: success or failure
     */
    public void OverrideSchedule(final int scheduleId, final String overrideJson, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> overrideSchedule(scheduleId, overrideJson, listener, handler, ctx));
    }

    /**
     * Gets a feea event
     *
     * @param id
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryFeeaEvent(final long id, final TLQueryListener<TLFeeaEvent> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        TLQueryListener<ArrayList<TLFeeaEvent>> one = new TLQueryListener<ArrayList<TLFeeaEvent>>() {
            @Override
            public void OnFail(int errorCode, String message) {
                // The error code and the failure message are forwarded as is.
                listener.OnFail(errorCode, message);
            }

            @Override
            public void Result(ArrayList<TLFeeaEvent> list) {
                // The engine answers with a list, but the caller expects one event. An empty list
                // gives the caller null rather than a failure, and when several events arrive only
                // the first is passed on. A null list would throw here.
                listener.Result(list.isEmpty() ? null : list.get(0));
            }
        };
        // The adapter, not the caller's listener, goes to the executor and to queryFeeaEvent, so
        // the caller is reached only through it.
        executor.TLQuery(one, ctx -> queryFeeaEvent(id, one, handler, ctx));
    }

    /**
     * Gets a fuel transaction
     *
     * @param id
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryFuelTransaction(final long id, final TLQueryListener<TLFuelTransaction> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        TLQueryListener<ArrayList<TLFuelTransaction>> one = new TLQueryListener<ArrayList<TLFuelTransaction>>() {
            @Override
            public void OnFail(int errorCode, String message) {
                // The error code and the failure message are forwarded as is.
                listener.OnFail(errorCode, message);
            }

            @Override
            public void Result(ArrayList<TLFuelTransaction> list) {
                // An empty list gives the caller null rather than a failure, and when several
                // transactions arrive only the first is passed on. A null list would throw here.
                listener.Result(list.isEmpty() ? null : list.get(0));
            }
        };
        // The adapter, not the caller's listener, goes to the executor and to
        // queryFuelTransaction, so the caller is reached only through it.
        executor.TLQuery(one, ctx -> queryFuelTransaction(id, one, handler, ctx));
    }

    /**
     * Gets a geofence
     *
     * @param id
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryGeoFence(final String id, final TLQueryListener<ArrayList<TLGeoFence>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryGeoFence(id, listener, handler, ctx));
    }

    /**
     * Query geofences
     *
     * @param ids
     * @param types
     * @param collectionIds
     * @param page
     * @param pageSize
     * @param listener for receiving asynchronous results
     */
    public void QueryGeoFences(final List<String> ids,
                               final List<TLGeoFence.Type> types,
                               final List<String> collectionIds,
                               final int page,
                               final int pageSize,
                               final TLQueryListenerPaginated<ArrayList<TLGeoFence>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryGeoFences(ids, types, collectionIds, page, pageSize, listener, handler, ctx));
    }

    /**
     * Sets a geofence collection
     *
     * @param id
     * @param name
     * @param listener will be called to inform application re: success or failure
     */
    public void SetGeoFenceCollection(final UUID id, final String name,
                                      final TLQueryListener<ArrayList<TLGeoFenceCollection>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> setGeoFenceCollection(id, name, listener, handler, ctx));
    }

    /**
     * Queries geofence collections
     *
     * @param page
     * @param pageSize
     * @param listener for receiving asynchronous results
     */
    public void QueryGeoFenceCollections(final int page,
                                         final int pageSize,
                                         final TLQueryListenerPaginated<ArrayList<TLGeoFenceCollection>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryGeoFenceCollections(page, pageSize, listener, handler, ctx));
    }

    /**
     * Sets geofences
     *
     * @param collectionId
     * @param fences
     * @param listener will be called to inform application re: success or failure
     */
    public void SetGeoFences(final Integer collectionId, final ArrayList<TLGeoFence> fences,
                             final TLQueryListener<ArrayList<TLGeoFence>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> setGeoFences(collectionId, fences, listener, handler, ctx));
    }

    /**
     * Gets driving scores
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryDrivingScoreReports(TLQueryListener<ArrayList<TLDrivingScoreReport>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryDrivingScoreReports(listener, handler, ctx));
    }

    public void QueryIvmsScoresPersonal(final int page,
                                        final int pageSize,
                                        final TLQueryListenerPaginated<ArrayList<TLIvmsScorePersonal>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryIvmsScoresPersonal(page, pageSize, listener, handler, ctx));
    }

    public void QueryIvmsScoresGroup(final String groupId, final TLQueryListener<ArrayList<TLIvmsScoreGroup>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryIvmsScoresGroup(groupId, listener, handler, ctx));
    }

    /**
     * Adds vehicle to fleet
     *
     * @param vehicle
     * @param listener will be called to inform application re: success or failure
     */
    public void AddVehicle(TLVehicle vehicle, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> addVehicle(vehicle, listener, handler, ctx));
    }

    /**
     * Sets current vehicle
     *
     * @param vehicle
     * @param listener will be called to inform application re: success or failure
     */
    public void SetCurrVehicle(TLVehicle vehicle, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setCurrVehicle(vehicle, listener, handler, ctx));
    }

    /**
     * Gets fleet vehicles
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryVehicles(TLQueryListener<ArrayList<TLVehicle>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryVehicles(listener, handler, ctx));
    }

    /**
     * Send an arbitrary alert
     *
     * @param title the title of the alert.
     * @param alert the text of the alert.
     * @param listener will be called to inform application re: success or failure
     */
    public void SendAlert(String title, String alert, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> sendAlert(title, alert, listener, handler, ctx));

    }

    /**
     * Gets vehicle classes
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryVehicleClasses(TLQueryListener<ArrayList<TLVehicleClass>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryVehicleClasses(listener, handler, ctx));
    }

    /**
     * Gets vehicle makes
     *
     * @param name
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryVehicleMakes(String name, TLQueryListener<ArrayList<TLVehicleMake>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryVehicleMakes(name, listener, handler, ctx));
    }

    /**
     * Gets directions for a list of waypoints
     *
     * @param waypointList
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryDirections(ArrayList<Pair<Double, Double>> waypointList, TLQueryListener<ArrayList<TLRoute>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryDirections(waypointList, listener, handler, ctx));
    }

    /**
     * Gets user information
     *
     * @param attachmentKeys
     * @param listener will be used query results
     */
    public void QueryPersonalInfo(Map<Long, List<String>> attachmentKeys, final TLQueryListener<ArrayList<TLIdentityPersonal>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryPersonalInfo(attachmentKeys, listener, handler, ctx));
    }

    /**
     * Adds an association between the trip and its vehicle
     *
     * @param tripId
     * @param vehicleId
     * @param listener will be called to inform application re: success or failure
     */
    public void AssociateVehicleWithTrip(UUID tripId, UUID vehicleId, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> associateVehicleWithTrip(tripId, vehicleId, listener, handler, ctx));
    }

    /**
     * Removes the association between the trip and its vehicle
     *
     * @param tripId
     * @param vehicleId
     * @param listener will be called to inform application re: success or failure
     */
    public void RemoveVehicleTripAssociation(UUID tripId, UUID vehicleId, final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> removeVehicleTripAssociation(tripId, vehicleId, listener, handler, ctx));
    }

    /**
     * Gets the user's organizations
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryOrganizations(TLQueryListener<ArrayList<TLOrganization>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryOrganizations(listener, handler, ctx));
    }

    /**
     * Receives the current overrides for the current identity
     */
    public Map<Integer, String> CurrentOverrides() {
        // A new map is made on every call and belongs to the caller. It is returned after TLDoVoid
        // returns, holding whatever GetOverrides put into it by then, and it is empty if the
        // engine added nothing.
        final Map<Integer, String> map = new HashMap<>();
        executor.TLDoVoid(ctx -> currentOverrides(map, ctx));
        return map;
    }

    /**
     * Receives the current schedule states for the current identity
     */
    public Map<Integer, String> CurrentScheduleStates() {
        // A new map is made on every call and belongs to the caller. It is returned after TLDoVoid
        // returns, holding whatever QueryScheduleStates put into it by then, and it is empty if
        // the engine added nothing.
        final Map<Integer, String> map = new HashMap<>();
        executor.TLDoVoid(ctx -> currentScheduleStates(map, ctx));
        return map;
    }

    /**
     * Leave an organization
     *
     * @param organization
     * @param listener will be called to inform application re: success or failure
     */
    public void LeaveOrg(TLOrganization organization, TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> leaveOrg(organization, listener, handler, ctx));
    }

    /**
     * Remove current user from group
     *
     * @param group
     * @param listener will be called to inform application re: success or failure
     */
    public void LeaveGroup(TLGroup group, TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> leaveGroup(group, listener, handler, ctx));
    }

    /**
     * Joins a group
     *
     * @param code
     * @param listener will be called to inform application re: success or failure
     */
    public void JoinGroup(String code, TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> joinGroup(code, listener, handler, ctx));
    }

    /**
     * Gets current users groups
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryGroups(TLQueryListener<ArrayList<TLGroup>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryGroups(listener, handler, ctx));
    }

    /**
     * Gets identity field configurations
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryIdentityFieldConfigs(TLQueryListener<ArrayList<TLIdentityFieldConfig>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryIdentityFieldConfigs(listener, handler, ctx));
    }

    /**
     * Gets current user's identity fields
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryIdentityFields(TLQueryListener<ArrayList<TLIdentityField>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryIdentityFields(listener, handler, ctx));
    }

    /**
     * Updates current user's fields
     *
     * @param fields
     * @param listener will be called to inform application re: success or failure
     */
    public void PutIdentityFields(List<TLIdentityField> fields, TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> putIdentityFields(fields, listener, handler, ctx));
    }

    /**
     * Posts vehicle type
     *
     * @param type
     * @param listener will be called to inform application re: success or failure
     */
    public void PostVehicleType(TLVehicleType type, TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> postVehicleType(type, listener, handler, ctx));
    }

    /**
     * Posts a comment to an identity
     *
     * @param identId
     * @param commentType
     * @param comment
     * @param listener will be called to inform application re: success or failure
     */
    public void PostIdentityComment(final int identId, final int commentType,
                                    final String comment, 
                                    final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> postIdentityComment(identId, commentType, comment, listener, handler, ctx));
    }

    /**
     * Gets identity comments
     *
     * @param identId
     * @param commentType
     * @param page
     * @param pageSize
     * @param listener for receiving asynchronous results
     */
    public void QueryIdentityComments(int identId, int commentType, final int page,
                                      final int pageSize,
                                      final TLQueryListenerPaginated<ArrayList<TLComment>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The engine is called directly here rather than through a private helper; the paginated
        // listener is wrapped with the captured handler.
        executor.TLQuery(listener, ctx ->  ctx.GetIdentityComments(identId, commentType, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class,listener, handler)));
    }

    /**
     * Updates the current user's job title
     *
     * @param vehicleId
     * @param jobTitle
     * @param listener will be called to inform application re: success or failure
     */
    public void PutMyJobTitle(final int vehicleId, final String jobTitle,
                              final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> putMyJobTitle(vehicleId, jobTitle, listener, handler, ctx));
    }

    /**
     * Searches human identities
     *
     * @param nameIds
     * @param roleIds
     * @param notes
     * @param isActive
     * @param isVerified
     * @param page
     * @param pageSize
     * @param listener for receiving asynchronous results
     */
    public void SearchHumanIdentity(final ArrayList<Long> nameIds,
                                    final ArrayList<Long> roleIds,
                                    final String notes,
                                    final Boolean isActive,
                                    final Boolean isVerified,
                                    final int page,
                                    final int pageSize,
                                    final TLQueryListenerPaginated<ArrayList<TLIdentityHuman>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> searchHumanIdentity(nameIds, roleIds, notes, isActive, isVerified, page, pageSize, listener, handler, ctx));
    }

    /**
     * Creates a vehicle identity
     *
     * @param identId
     * @param identIds
     * @param yrmm
     * @param model
     * @param groupId
     * @param imei
     * @param notes
     * @param vehicle
     * @param listener for receiving asynchronous results
     */
    public void CreateIdentityVehicle(final int identId,
                                      final String identIds,
                                      final String yrmm,
                                      final  String model,
                                      final  String groupId,
                                      final  String imei,
                                      final String notes,
                                      final Integer vehicle,
                                      final TLQueryListener<ArrayList<TLIdentityVehicle>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The engine is called directly here rather than through a private helper. The vehicle
        // argument is a boxed Integer passed through unchanged, null included.
        executor.TLQuery(listener, ctx -> ctx.CreateIdentityVehicle(identId, identIds, yrmm, model, groupId, imei, notes, vehicle, WrapperMapper.WrapListener(TLQueryListener.class,listener, handler)));
    }

    /**
     * Creates a human identity
     *
     * @param firstName
     * @param middleName
     * @param lastName
     * @param email
     * @param groupIds
     * @param isActive
     * @param listener will be called to inform application re: success or failure
     */
    public void CreateIdentityHuman(final String firstName,
                                    final String middleName,
                                    final String lastName,
                                    final String email,
                                    final ArrayList<Integer> groupIds,
                                    final boolean isActive,
                                    final TLQueryListener<ArrayList<TLIdentityHuman>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The engine is called directly here rather than through a private helper. The group ids
        // list is passed through as given.
        executor.TLQuery(listener, ctx -> ctx.CreateIdentityHuman(firstName, middleName, lastName, email, groupIds, isActive, WrapperMapper.WrapListener(TLQueryListener.class,listener, handler)));

    }

    /**
     * Gets current user Identity information
     *
     * @param groupIds
     * @param isActive
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryMyIdentity(final ArrayList<Integer> groupIds,
                                final Boolean isActive,
                                final TLQueryListener<ArrayList<TLIdentityHuman>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryMyIdentity(groupIds, isActive, listener, handler, ctx));
    }

    /**
     * Sets default vehicle for the current user
     *
     * @param identVehicle        the vehicle
     * @param timeDefVehicle      the time for which the vehicle is the default
     */
    public void SetDefaultIdentityVehicle(final TLIdentityVehicle identVehicle, final long timeDefVehicle) {
        // There is no listener and no handler here. The call goes through TLDoVoid, and no success
        // or failure is reported to the caller.
        executor.TLDoVoid(ctx -> setDefaultIdentityVehicle(identVehicle, timeDefVehicle, ctx));
    }

    /**
     * Gets current user's default vehicle
     *
     * @param timeDefVehicle the time for which the default vehicle is requested
     */
    public TLIdentityVehicle GetDefaultIdentityVehicle(final long timeDefVehicle) {
        // A one-element array is used because the lambda cannot assign a local variable. The slot
        // starts as null, so null is returned when the engine reports no vehicle. It is also null
        // if getDefaultIdentityVehicle has not stored anything by the time TLDoVoid returns.
        final TLIdentityVehicle[] vehs = new TLIdentityVehicle[1];
        executor.TLDoVoid(ctx -> getDefaultIdentityVehicle(vehs, timeDefVehicle, ctx));
        return vehs[0];
    }

    /**
     * Gets a list of vehicle identities
     *
     * @param vehIdFilter
     * @param status
     * @param page
     * @param pageSize
     * @param listener for receiving asynchronous results
     */
    public void SearchVehicleIdentity(final String vehIdFilter, final ArrayList<Integer> status, final int page,
                                      final int pageSize,
                                      final TLQueryListenerPaginated<ArrayList<TLIdentityVehicle>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> searchVehicleIdentity(vehIdFilter, status, page, pageSize, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field
     *
     * @param identId for user
     * @param fieldId organization field
     * @param value to set
     * @param listener for receiving asynchronous results
     */
    public void SetIdentityOrgFieldBool(final int identId, final int fieldId, final boolean value,
                                        final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setIdentityOrgFieldBool(identId, fieldId, value, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field
     *
     * @param identId for user
     * @param fieldId organization field
     * @param value to set
     * @param listener for receiving asynchronous results
     */
    public void SetIdentityOrgFieldNumber(final int identId, final int fieldId, final Double value,
                                          final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setIdentityOrgFieldNumber(identId, fieldId, value, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field
     *
     * @param identId for user
     * @param fieldId organization field
     * @param value to set
     * @param listener for receiving asynchronous results
     */
    public void SetIdentityOrgFieldText(final int identId, final int fieldId, final String value,
                                        final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setIdentityOrgFieldText(identId, fieldId, value, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field
     *
     * @param identId for user
     * @param fieldId organization field
     * @param value to set
     * @param timezone timezone
     * @param listener for receiving asynchronous results
     */
    public void SetIdentityOrgFieldDate(final int identId, final int fieldId, final long value,
                                        final TimeZone timezone,
                                        final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setIdentityOrgFieldDate(identId, fieldId, value, timezone, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field for current user
     *
     * @param fieldId organization field
     * @param value to set
     * @param listener for receiving asynchronous results
     */
    public void SetMyIdentityOrgFieldBool(final int fieldId, final boolean value,
                                          final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setMyIdentityOrgFieldBool(fieldId, value, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field for current user
     *
     * @param fieldId organization field
     * @param value to set
     * @param listener for receiving asynchronous results
     */
    public void SetMyIdentityOrgFieldNumber(final int fieldId, final Double value,
                                            final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setMyIdentityOrgFieldNumber(fieldId, value, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field for current user
     *
     * @param fieldId organization field
     * @param value to set
     * @param listener for receiving asynchronous results
     */
    public void SetMyIdentityOrgFieldText(final int fieldId, final String value,
                                          final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setMyIdentityOrgFieldText(fieldId, value, listener, handler, ctx));
    }

    /**
     * Sets an Organization custom field for current user
     *
     * @param fieldId organization field
     * @param value to set
     * @param timezone timezone
     * @param listener for receiving asynchronous results
     */
    public void SetMyIdentityOrgFieldDate(final int fieldId, final long value,
                                          final TimeZone timezone,
                                          final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> setMyIdentityOrgFieldDate(fieldId, value, timezone, listener, handler, ctx));
    }

    /**
     * Queries Identity organization field settings
     *
     * @param fieldTypes
     * @param required
     * @param visible
     * @param editable
     * @param active
     * @param page
     * @param pageSize
     * @param listener for receiving asynchronous results
     */
    public void QueryIdentityOrgFieldConfigs(final ArrayList<Integer> fieldTypes,
                                             final Boolean required,
                                             final Boolean visible,
                                             final Boolean editable,
                                             final Boolean active,
                                             final int page,
                                             final int pageSize,
                                             final TLQueryListenerPaginated<ArrayList<TLOrgField>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // Hands each received field to the caller as a new instance built from its JSON
        TLQueryListenerPaginated<ArrayList<TLOrgField>> copying = new TLQueryListenerPaginated<ArrayList<TLOrgField>>() {
            @Override
            public void OnFail(int errorCode, String message) {
                listener.OnFail(errorCode, message);
            }

            @Override
            public void Result(int resultPage, int resultPageSize, int resultTotal, ArrayList<TLOrgField> fields) {
                // A null list from the engine would throw in the loop below; an empty list gives
                // the caller an empty list.
                ArrayList<TLOrgField> copies = new ArrayList<>();
                for (TLOrgField field : fields) {
                    // Each field is rebuilt from the JSON that ToJson produces, so anything ToJson
                    // leaves out is absent from the copy the caller receives.
                    copies.add(TLOrgField.newInstance(field.ToJson()));
                }
                // Page, page size and total are forwarded unchanged; only the list is replaced.
                listener.Result(resultPage, resultPageSize, resultTotal, copies);
            }
        };
        // The wrapper, not the caller's listener, is handed to both the executor and
        // queryIdentityOrgFieldConfigs. Anything reported on it therefore reaches the caller only
        // through the forwarding OnFail and Result above.
        executor.TLQuery(copying, ctx -> queryIdentityOrgFieldConfigs(fieldTypes, required, visible, editable, active, page, pageSize, copying, handler, ctx));
    }

    /**
     * Updates the current user's identity
     *
     * @param name
     * @param address1
     * @param address2
     * @param city
     * @param state
     * @param zip
     * @param listener for receiving asynchronous results
     */
    public void UpdateMyIdentity(final String name, final String address1,
                                 final String address2,
                                 final String city, final String state,
                                 final String zip,
                                 final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The engine is called directly here rather than through a private helper. Null parts are
        // passed on as null; unlike the address helpers, none is replaced by an empty string.
        executor.TLDispatch(listener, ctx -> ctx.UpdateMyIdentity(name, address1, address2, city, state, zip, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler)));
    }

    /**
     * Creates new identity address
     *
     * @param identId
     * @param addressType
     * @param address1
     * @param address2
     * @param city
     * @param state
     * @param zip
     * @param country
     * @param phone
     * @param listener will be called to inform application re: success or failure
     */
    public void CreateMyIdentityAddress(final int identId,
                                        final TLAddress.AddressType addressType,
                                        final String address1,
                                        final String address2,
                                        final String city,
                                        final String state,
                                        final String zip,
                                        final String country,
                                        final String phone,
                                        final TLQueryListener<Integer> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> createMyIdentityAddress(identId, addressType, address1, address2, city, state, zip, country, phone, listener, handler, ctx));
    }

    /**
     * Updates an identity address
     *
     * @param addressId
     * @param addressType
     * @param address1
     * @param address2
     * @param city
     * @param state
     * @param zip
     * @param country
     * @param phone
     * @param listener will be called to inform application re: success or failure
     */
    public void UpdateMyIdentityAddress(final int addressId,
                                        final TLAddress.AddressType addressType,
                                        final String address1,
                                        final String address2,
                                        final String city,
                                        final String state,
                                        final String zip,
                                        final String country,
                                        final String phone,
                                        final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> updateMyIdentityAddress(addressId, addressType, address1, address2, city, state, zip, country, phone, listener, handler, ctx));
    }

    /**
     * Deletes an identity address
     *
     * @param addressId
     * @param listener will be called to inform application re: success or failure
     */
    public void DeleteMyIdentityAddress(final int addressId,
                                        final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLDispatch(listener, ctx -> deleteMyIdentityAddress(addressId, listener, handler, ctx));
    }

    /**
     * Updates a phone by Id
     *
     * @param id
     * @param type
     * @param value
     * @param sendTxt
     * @param listener will be called to inform application re: success or failure
     */
    public void SetMyIdentityPhone(final String id, final TLPhone.PhoneType type,
                                   final String value,
                                   final boolean sendTxt,
                                   final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The phone type is sent as its id from TLPhone.PhoneTypeId. DeleteMyIdentityPhone, by
        // contrast, takes the type as a caller-supplied string and sends it without conversion.
        executor.TLDispatch(listener, ctx -> ctx.SetMyIdentityPhone(id, TLPhone.PhoneTypeId(type), value, sendTxt, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler)));
    }

    /**
     * Deletes a phone by phoneType
     *
     * @param phoneType
     * @param listener will be called to inform application re: success or failure
     */
    public void DeleteMyIdentityPhone(final String phoneType,
                                      final TLCompletionListener listener) {
        final Handler handler = HandlerUtils.currentHandler();
        // The phone type string is passed to the engine as given, without going through
        // TLPhone.PhoneTypeId.
        executor.TLDispatch(listener, ctx -> deleteMyIdentityPhone(phoneType, listener, handler, ctx));
    }

    /**
     * Gets chat contacts
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryChatContacts(TLQueryListener<ArrayList<TLChatContact>> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, ctx -> queryChatContacts(listener, handler, ctx));
    }

    /**
     * Gets a chat token
     *
     * @param listener will be called to inform application re: success or failure
     */
    public void QueryChatToken(final TLQueryListener<TLChatToken> listener) {
        final Handler handler = HandlerUtils.currentHandler();
        TLQueryListener<ArrayList<TLChatToken>> one = new TLQueryListener<ArrayList<TLChatToken>>() {
            @Override
            public void OnFail(int errorCode, String message) {
                listener.OnFail(errorCode, message);
            }

            @Override
            public void Result(ArrayList<TLChatToken> list) {
                // An empty list gives the caller null rather than a failure, and when several
                // tokens arrive only the first is passed on. A null list would throw here.
                listener.Result(list.isEmpty() ? null : list.get(0));
            }
        };
        // The adapter, not the caller's listener, goes to the executor and to queryChatToken, so
        // the caller is reached only through it.
        executor.TLQuery(one, ctx -> queryChatToken(one, handler, ctx));
    }

    private static void putTrip(TLTrip trip, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The trip is serialized when the executor runs this, not when PutTrip is called, so
        // changes made to it in between are included. A null trip throws here, on the executor
        // side.
        engine.PutTrip(trip.ToJsonStr(),
                WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setSchedule(TLSchedule schedule, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The schedule is serialized when the executor runs this, not when SetSchedule is called.
        // A null schedule throws here, on the executor side.
        engine.PutSchedule(schedule.ToJsonStr(),
                WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryExpectedSchedules(TLQueryListener<ArrayList<TLSchedule>> listener, Handler handler, ContextEngine engine) {
        engine.QueryExpectedSchedules(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void querySchedules(TLQueryListener<ArrayList<TLSchedule>> listener, Handler handler, ContextEngine engine) {
        engine.QuerySchedules(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryScheduleOverrides(TLQueryListener<ArrayList<TLScheduleOverride>> listener, Handler handler, ContextEngine engine) {
        engine.QueryOverrides(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void clearScheduleOverride(int scheduleId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.ClearScheduleOverride(scheduleId, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void overrideSchedule(int scheduleId, String overrideJson, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.OverrideSchedule(scheduleId, overrideJson, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryFeeaEvent(long id, TLQueryListener<ArrayList<TLFeeaEvent>> listener, Handler handler, ContextEngine engine) {
        engine.GetFeeaEvent(id, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryFuelTransaction(long id, TLQueryListener<ArrayList<TLFuelTransaction>> listener, Handler handler, ContextEngine engine) {
        engine.GetFuelTransaction(id, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryGeoFence(String id, TLQueryListener<ArrayList<TLGeoFence>> listener, Handler handler, ContextEngine engine) {
        engine.GetGeoFence(id, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryGeoFences(List<String> ids, List<TLGeoFence.Type> types, List<String> collectionIds, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLGeoFence>> listener, Handler handler, ContextEngine engine) {
        ArrayList<String> tt = new ArrayList<>();
        // Geofence types are sent as their ids from TLGeoFence.TypeId. A null type list throws
        // here, and an empty one sends an empty list. The ids and collection ids are passed on
        // unconverted.
        for (TLGeoFence.Type type : types) {
            tt.add(TLGeoFence.TypeId(type));
        }
        engine.GetGeoFences(ids, tt, collectionIds, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void setGeoFenceCollection(UUID id, String name, TLQueryListener<ArrayList<TLGeoFenceCollection>> listener, Handler handler, ContextEngine engine) {
        // The UUID is sent in its standard string form; a null id throws here, on the executor
        // side.
        engine.SetGeoFenceCollection(id.toString(), name, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryGeoFenceCollections(int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLGeoFenceCollection>> listener, Handler handler, ContextEngine engine) {
        engine.GetGeoFenceCollections(page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void setGeoFences(Integer collectionId, ArrayList<TLGeoFence> fences, TLQueryListener<ArrayList<TLGeoFence>> listener, Handler handler, ContextEngine engine) {
        // The collection id is a boxed Integer and is passed through unchanged, null included.
        engine.SetGeoFences(collectionId, fences, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryDrivingScoreReports(TLQueryListener<ArrayList<TLDrivingScoreReport>> listener, Handler handler, ContextEngine engine) {
        engine.QueryScores(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryIvmsScoresPersonal(int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLIvmsScorePersonal>> listener, Handler handler, ContextEngine engine) {
        engine.QueryIvmsScoresPersonal(page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void queryIvmsScoresGroup(String groupId, TLQueryListener<ArrayList<TLIvmsScoreGroup>> listener, Handler handler, ContextEngine engine) {
        engine.QueryIvmsScoresGroup(groupId, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void addVehicle(TLVehicle vehicle, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The vehicle is serialized when the executor runs this, not when AddVehicle is called. A
        // null vehicle throws here.
        engine.AddVehicle(vehicle.ToJsonStr(),
                WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setCurrVehicle(TLVehicle vehicle, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The vehicle is serialized when the executor runs this, not when SetCurrVehicle is
        // called. A null vehicle throws here.
        engine.SetCurrVehicle(vehicle.ToJsonStr(),
                WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryVehicles(TLQueryListener<ArrayList<TLVehicle>> listener, Handler handler, ContextEngine engine) {
        engine.QueryVehicles(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void sendAlert(String title, String alert, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.SendAlert(title, alert, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryVehicleClasses(TLQueryListener<ArrayList<TLVehicleClass>> listener, Handler handler, ContextEngine engine) {
        engine.QueryVehicleClasses(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryVehicleMakes(String name, TLQueryListener<ArrayList<TLVehicleMake>> listener, Handler handler, ContextEngine engine) {
        engine.GetVehicleMakeList(name, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryDirections(ArrayList<Pair<Double, Double>> waypointList, TLQueryListener<ArrayList<TLRoute>> listener, Handler handler, ContextEngine engine) {
        // The waypoint list is passed through as given; each pair holds two Double values.
        engine.GetDirections(waypointList, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryPersonalInfo(Map<Long, List<String>> attachmentKeys, TLQueryListener<ArrayList<TLIdentityPersonal>> listener, Handler handler, ContextEngine engine) {
        // The attachment key map is passed through as given, without copying or checks.
        engine.GetPersonalInfo(attachmentKeys, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void associateVehicleWithTrip(UUID tripId, UUID vehicleId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // Both UUIDs are sent in their standard string form; a null id throws here.
        engine.PutTripVehiclePersonal(tripId.toString(), vehicleId.toString(), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void removeVehicleTripAssociation(UUID tripId, UUID vehicleId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // Both UUIDs are sent in their standard string form; a null id throws here.
        engine.DelTripVehiclePersonal(tripId.toString(), vehicleId.toString(), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryOrganizations(TLQueryListener<ArrayList<TLOrganization>> listener, Handler handler, ContextEngine engine) {
        engine.GetOrganizations(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    /**
     * The engine fills the caller's map in place; nothing is returned.
     */
    private static void currentOverrides(final Map<Integer, String> map, ContextEngine engine) {
        engine.GetOverrides(map);
    }

    private static void currentScheduleStates(final Map<Integer, String> map, ContextEngine engine) {
        engine.QueryScheduleStates(map);
    }

    private static void leaveOrg(TLOrganization organization, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The organization's Id is read when the executor runs this, not when LeaveOrg is called.
        engine.LeaveOrg(organization.Id(), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void leaveGroup(TLGroup group, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The group's Id is read when the executor runs this, not when LeaveGroup is called.
        engine.LeaveGroup(group.Id(), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void joinGroup(String code, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.JoinGroup(code, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryGroups(TLQueryListener<ArrayList<TLGroup>> listener, Handler handler, ContextEngine engine) {
        engine.GetGroups(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryIdentityFieldConfigs(TLQueryListener<ArrayList<TLIdentityFieldConfig>> listener, Handler handler, ContextEngine engine) {
        engine.GetIdentityFieldConfigs(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryIdentityFields(TLQueryListener<ArrayList<TLIdentityField>> listener, Handler handler, ContextEngine engine) {
        engine.GetIdentityFields(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void putIdentityFields(List<TLIdentityField> fields, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The field list is passed through as given.
        engine.PutIdentityFields(fields, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void postVehicleType(TLVehicleType type, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The type is serialized when the executor runs this, not when PostVehicleType is called.
        // A null type throws here.
        engine.PostVehicleType(type.ToJsonStr(),
                WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void postIdentityComment(int identId, int commentType, String comment, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.PostIdentityComment(identId, commentType, comment, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void putMyJobTitle(int vehicleId, String jobTitle, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.PutMyJobTitle(vehicleId, jobTitle, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }


    private static void searchHumanIdentity(ArrayList<Long> nameIds, ArrayList<Long> roleIds, String notes, Boolean isActive, Boolean isVerified, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLIdentityHuman>> listener, Handler handler, ContextEngine engine) {
        // All filters are passed through unchanged; null flags and lists reach the engine as null.
        engine.SearchHumanIdentity(nameIds, roleIds, notes, isActive, isVerified, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void queryMyIdentity(ArrayList<Integer> groupIds, Boolean isActive, TLQueryListener<ArrayList<TLIdentityHuman>> listener, Handler handler, ContextEngine engine) {
        // The group ids and the isActive flag are passed through unchanged, null included.
        engine.GetMyIdentity(groupIds, isActive, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void setDefaultIdentityVehicle(TLIdentityVehicle identVehicle, long timeDefVehicle, ContextEngine engine) {
        // No listener is involved; the engine call's outcome is not reported back.
        engine.SetDefaultIdentityVehicle(identVehicle, timeDefVehicle);
    }

    /**
     * Writes only slot 0. The caller owns the array and reads it after TLDoVoid returns.
     */
    private static void getDefaultIdentityVehicle(TLIdentityVehicle[] holder, long timeDefVehicle, ContextEngine engine) {
        // The engine's return value is stored as is, null included.
        holder[0] = engine.GetDefaultIdentityVehicle(timeDefVehicle);
    }

    private static void searchVehicleIdentity(String vehIdFilter, ArrayList<Integer> status, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLIdentityVehicle>> listener, Handler handler, ContextEngine engine) {
        // The filter string and status list are passed through unchanged.
        engine.SearchVehicleIdentity(vehIdFilter, status, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void setIdentityOrgFieldBool(int identId, int fieldId, boolean value, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.SetIdentityOrgFieldBool(identId, fieldId, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setIdentityOrgFieldNumber(int identId, int fieldId, Double value, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The value is a boxed Double and is passed through unchanged, null included.
        engine.SetIdentityOrgFieldNumber(identId, fieldId, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setIdentityOrgFieldText(int identId, int fieldId, String value, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.SetIdentityOrgFieldText(identId, fieldId, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setIdentityOrgFieldDate(int identId, int fieldId, long value, TimeZone timezone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The date value is passed unchanged; only the time zone is converted with
        // TLTimeZone.ToSvrFmt.
        engine.SetIdentityOrgFieldDate(identId, fieldId, value, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setMyIdentityOrgFieldBool(int fieldId, boolean value, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.SetMyIdentityOrgFieldBool(fieldId, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setMyIdentityOrgFieldNumber(int fieldId, Double value, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The value is a boxed Double and is passed through unchanged, null included.
        engine.SetMyIdentityOrgFieldNumber(fieldId, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setMyIdentityOrgFieldText(int fieldId, String value, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.SetMyIdentityOrgFieldText(fieldId, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setMyIdentityOrgFieldDate(int fieldId, long value, TimeZone timezone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The date value is passed unchanged; only the time zone is converted with
        // TLTimeZone.ToSvrFmt.
        engine.SetMyIdentityOrgFieldDate(fieldId, value, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryIdentityOrgFieldConfigs(ArrayList<Integer> fieldTypes, Boolean required, Boolean visible, Boolean editable, Boolean active, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLOrgField>> listener, Handler handler, ContextEngine engine) {
        // The field types list and the four flags are passed through unchanged; null flags reach
        // the engine as null.
        engine.GetIdentityOrgFieldConfigs(fieldTypes, required, visible, editable, active, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void createMyIdentityAddress(int identId, TLAddress.AddressType addressType, String address1, String address2, String city, String state, String zip, String country, String phone, TLQueryListener<Integer> listener, Handler handler, ContextEngine engine) {
        // Each null address part is sent as an empty string, so the engine never receives null for
        // these fields. The address type is sent as its id from TLAddress.AddressTypeId.
        engine.CreateMyIdentityAddress(identId, TLAddress.AddressTypeId(addressType), address1==null?"":address1, address2==null?"":address2, city==null?"":city, state==null?"":state, zip==null?"":zip, country==null?"":country, phone==null?"":phone, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void updateMyIdentityAddress(int addressId, TLAddress.AddressType addressType, String address1, String address2, String city, String state, String zip, String country, String phone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // Each null address part is sent as an empty string, exactly as on creation. The address
        // type is sent as its id from TLAddress.AddressTypeId.
        engine.UpdateMyIdentityAddress(addressId, TLAddress.AddressTypeId(addressType), address1==null?"":address1, address2==null?"":address2, city==null?"":city, state==null?"":state, zip==null?"":zip, country==null?"":country, phone==null?"":phone, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void deleteMyIdentityAddress(int addressId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.DeleteMyIdentityAddress(addressId, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void deleteMyIdentityPhone(String phoneType, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.DeleteMyIdentityPhone(phoneType, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryChatContacts(TLQueryListener<ArrayList<TLChatContact>> listener, Handler handler, ContextEngine engine) {
        engine.GetChatContacts(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryChatToken(TLQueryListener<ArrayList<TLChatToken>> listener, Handler handler, ContextEngine engine) {
        engine.GetChatToken(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void updateJobStartTime(int jobId, long startTime, TimeZone timezone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The time value is passed unchanged; only the time zone is converted, into the form
        // TLTimeZone.ToSvrFmt produces.
        engine.UpdateJobStartTime(jobId, startTime, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobDueDate(int jobId, long dueTime, TimeZone timezone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The due time is passed unchanged; only the time zone is converted with
        // TLTimeZone.ToSvrFmt.
        engine.UpdateJobDueDate(jobId, dueTime, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobVehicle(int jobId, int vehicleId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.UpdateJobVehicle(jobId, vehicleId, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobCustomer(int jobId, Long customer, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The customer is a boxed Long and is passed through unchanged, null included.
        engine.UpdateJobCustomer(jobId, customer, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobTaskText(int jobId, int taskId, String key, String value, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.UpdateJobTaskText(jobId, taskId, key, value,
                WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobTaskNumber(int jobId, int taskId, String key, Double value, TLCompletionListener listener, Handler handler, ContextEngine engine){
        // The value is a boxed Double and is passed through unchanged, null included.
        engine.UpdateJobTaskNumber(jobId, taskId, key, value, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobProgress(int jobId, TLJob.Progress progress, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The progress enum is sent as its id from TLJob.ProgressId, not as the enum itself.
        engine.UpdateJobProgress(jobId, TLJob.ProgressId(progress), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobState(int jobId, TLJob.State state, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The state enum is sent as its id from TLJob.StateId, not as the enum itself.
        engine.UpdateJobState(jobId, TLJob.StateId(state), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobEndTime(int jobId, long endTime, TimeZone timezone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The end time is passed unchanged; only the time zone is converted with
        // TLTimeZone.ToSvrFmt.
        engine.UpdateJobEndTime(jobId, endTime, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobStartTimeEstimate(int jobId, long startEstimate, TimeZone timezone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The estimate is passed unchanged; only the time zone is converted with
        // TLTimeZone.ToSvrFmt.
        engine.UpdateJobStartTimeEstimate(jobId, startEstimate, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobEndTimeEstimate(int jobId, long endEstimate, TimeZone timezone, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The estimate is passed unchanged; only the time zone is converted with
        // TLTimeZone.ToSvrFmt.
        engine.UpdateJobEndTimeEstimate(jobId, endEstimate, TLTimeZone.ToSvrFmt(timezone), WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobAssignees(int jobId, List<Integer> assignees, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The assignee list is passed through as given.
        engine.UpdateJobAssignees(jobId, assignees, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void updateJobIsView(int jobId, boolean isView, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.UpdateJobIsView(jobId, isView, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void queryJobComments(int jobId, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLComment>> listener, Handler handler, ContextEngine engine) {
        engine.GetJobComments(jobId, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void queryJobsUndoneCount(TLQueryListener<Integer> listener, Handler handler, ContextEngine engine) {
        engine.GetJobsUndoneCount(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void deleteJob(int jobId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.DeleteJob(jobId, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void deleteAttachmentJob(TLId jobId, int fileId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The job id is handed over as a TLId object; the file id is a plain int.
        engine.DeleteFileJob(jobId, fileId, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void deleteAttachmentIdentity(TLId identId, int fileId, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        // The identity id is handed over as a TLId object; the file id is a plain int.
        engine.DeleteFileIdentity(identId, fileId, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setJobLink(int jobId, int linkId, String url, int type, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.SetJobLink(jobId, linkId, url, type, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    private static void setAttachmentIdentity(String fileName, String fileData, String fileType, int identId, TLQueryListener<ArrayList<TLAttachment>> listener, Handler handler, ContextEngine engine) {
        // The file data is passed as a String, exactly as the caller supplied it.
        engine.SetFileIdentity(fileName, fileData, fileType, identId, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void setAttachmentJob(String fileName, String fileData, String fileType, int jobId, TLQueryListener<ArrayList<TLAttachment>> listener, Handler handler, ContextEngine engine) {
        // The file data is passed as a String, exactly as the caller supplied it.
        engine.SetFileJob(fileName, fileData, fileType, jobId, WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private static void queryJobLogs(ArrayList<Integer> jobIds, ArrayList<Integer> statuses, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLJobLog>> listener, Handler handler, ContextEngine engine) {
        // The job ids and statuses are passed through unchanged; the listener here is the copying
        // wrapper built in QueryJobLogs.
        engine.GetJobLogs(jobIds, statuses, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void queryJobTemplates(ArrayList<Integer> jobTypes, ArrayList<Integer> statuses, Boolean isActive, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLJobTemplate>> listener, Handler handler, ContextEngine engine) {
        // The job types, statuses and the isActive flag are passed through unchanged.
        engine.GetJobTemplates(jobTypes, statuses, isActive, page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void queryJobsAll(List<Long> jobIds, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLJob>> listener, Handler handler, ContextEngine engine) {
        // Only the ids and paging select jobs here. The text is empty, the assignee, progress and
        // priority lists are empty, and the three flags, the sort field and the sort direction are
        // null. The ids are copied into a new ArrayList, so a null id list throws on the executor
        // side.
        engine.GetJobs(new ArrayList<>(jobIds), "", null, null, null,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                null, null, page, pageSize,
                WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }

    private static void queryJobs(List<TLJob.Progress> status, List<TLJob.Priority> priority,
                          final String text,
                          final Boolean isActive,
                          final Boolean isUrgent,
                          final Boolean isOverdue,
                          final List<Long> assigneeIds,
                          final TLJob.SortBy sortBy,
                          final TLJob.SortOrder sortOrder,
                          final int page,
                          final int pageSize,
                          final TLQueryListenerPaginated<ArrayList<TLJob>> listener,
                          Handler handler, ContextEngine engine) {

        // Progress and priority values are sent as the string ids from TLJob.ProgressId and
        // TLJob.PriorityId. A null status or priority list throws here, and an empty one sends an
        // empty list.
        ArrayList<String> jobProgress = new ArrayList<>();
        for (TLJob.Progress progress: status) {
            jobProgress.add(TLJob.ProgressId(progress));
        }
        ArrayList<String> jobPriority = new ArrayList<>();
        for (TLJob.Priority prio: priority) {
            jobPriority.add(TLJob.PriorityId(prio));
        }

        // An empty id list is always sent from this path, and assigneeIds go through unconverted.
        // The direction flag is true only for SortOrder.ascending, so a null or any other order
        // sends false.
        engine.GetJobs(new ArrayList<>(), text, isActive, isUrgent,
                isOverdue, assigneeIds, jobProgress, jobPriority,
                TLJob.SortById(sortBy), sortOrder == TLJob.SortOrder.ascending,
                page, pageSize, WrapperMapper.WrapListener(TLQueryListenerPaginated.class, listener, handler));
    }
}
