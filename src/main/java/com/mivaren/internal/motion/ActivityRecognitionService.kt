/*
 * Registers for Play services activity recognition updates and activity transition updates, using
 * one shared broadcast PendingIntent, and turns the delivered broadcasts into engine pings and a
 * LiveData stream. onEngineStarted creates the PendingIntent and registers both request kinds,
 * onEngineStopped unregisters them and clears it, and onPermissionChanged calls one of the two.
 * The companion's pendingIntent doubles as the registered flag: a repeat start does nothing until
 * a stop or a failure callback clears it. onReceive reads either a recognition result or a
 * transition result from the intent, hands the activities to handleDetectedActivities and
 * publishes the result to recognitionsResult. IN_VEHICLE enter transitions from the last minute
 * are turned into a synthetic recognition result so they follow the same path.
 */
package com.mivaren.internal.motion

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.tasks.TaskExecutors
import com.mivaren.apis.util.TLDiag
import com.mivaren.internal.EngineManager
import com.mivaren.internal.permission.ActivityRecognitionPermissionManager

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * All shared state lives in the companion object; onReceive keeps nothing on the instance.
 */
internal class ActivityRecognitionService() : BroadcastReceiver() {
    companion object {
        private const val LOG_AREA = "ActivityRecognitionSvc"

        /**
         * The request code, together with the intent's component and action, identifies the
         * PendingIntent, so FLAG_UPDATE_CURRENT reuses and updates the same one on every start.
         */
        const val ACTIVITY_RECOGNITION_REQUEST_CODE = 95642
        const val ACTIVITY_RECOGNITION_ACTION = "com.mivaren.broadcast.ACTIVITY_RECOGNITION"

        // Interval between activity recognition results asked of Play services, in milliseconds.
        private const val ACTIVITY_RECOGNITION_INTERVAL_MS = 10_000L

        /**
         * Holds the latest result. Its value must be set on the main thread, which is where
         * onReceive runs by default.
         */
        private val recognitionsResult = MutableLiveData<ActivityRecognitionResult>()

        /**
         * Non-null from onEngineStarted until onEngineStopped or a failure callback, and checked
         * as the guard by both. Either failure callback clears it, which lets a later start
         * register again.
         */
        private var pendingIntent: PendingIntent? = null

        private fun onRecognitionStarted(unused: Void?) {
            TLDiag.d(LOG_AREA, "Activity Recognition started")
        }

        /**
         * Called from the async failure listener and from a synchronous SecurityException.
         * Clearing pendingIntent lets the next onEngineStarted or onPermissionChanged(true) retry
         * the registration.
         */
        private fun onRecognitionFailed(e: Exception) {
            TLDiag.d(LOG_AREA, "Activity Recognition error: $e")
            pendingIntent = null
        }

        private fun onTransitionStarted(unused: Void?) {
            TLDiag.d(LOG_AREA, "Activity Transition started")
        }

        /**
         * Same clearing as onRecognitionFailed, for the transition request.
         */
        private fun onTransitionFailed(e: Exception) {
            TLDiag.d(LOG_AREA, "Activity Transition error: $e")
            pendingIntent = null
        }

        /**
         * ON_BICYCLE is reported as "CYCLING". Any code not listed gives an empty string instead
         * of a name.
         */
        @JvmStatic
        fun fromDetectedActivityToString(type: Int): String {
            return when (type) {
                DetectedActivity.IN_VEHICLE -> {
                    "IN_VEHICLE"
                }
                DetectedActivity.ON_BICYCLE -> {
                    "CYCLING"
                }
                DetectedActivity.ON_FOOT -> {
                    "ON_FOOT"
                }
                DetectedActivity.STILL -> {
                    "STILL"
                }
                DetectedActivity.TILTING -> {
                    "TILTING"
                }
                DetectedActivity.UNKNOWN -> {
                    "UNKNOWN"
                }
                DetectedActivity.WALKING -> {
                    "WALKING"
                }
                DetectedActivity.RUNNING -> {
                    "RUNNING"
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * Only the two transition kinds have names; any other value gives an empty string.
         */
        @JvmStatic
        fun fromActivityTransitionToString(type: Int): String {
            return when (type) {
                ActivityTransition.ACTIVITY_TRANSITION_ENTER -> {
                    "ENTER"
                }
                ActivityTransition.ACTIVITY_TRANSITION_EXIT -> {
                    "EXIT"
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * Formats the transition, the activity and the event's estimated wall-clock time as
         * month-day and time of day. SimpleDateFormat uses the device's default time zone, which
         * is why the text ends in "(local)".
         */
        @JvmStatic
        fun fromActivityTransitionEventToString(event: ActivityTransitionEvent): String {
            val transition = fromActivityTransitionToString(event.transitionType)
            val activity = fromDetectedActivityToString(event.activityType)
            // k (event.elapsedRealTimeNanos) is in nanoseconds on the elapsed-realtime clock. Its age
            // is subtracted from wall time. For example, with wall time 1,000,000 ms, elapsed 50,000 ms and k =
            // 45,000,000,000 ns (45,000 ms), the result is 995,000 ms.
            val time = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - event.elapsedRealTimeNanos / 1000000L)
            val date = "MM-dd HH:mm:ss.SSS"
            // SimpleDateFormat is not thread-safe, so a new one is built on each call instead of
            // sharing a single instance.
            val littleEndianConversion = SimpleDateFormat(date, Locale.US)
            val timeString = littleEndianConversion.format(Date(time))
            return "$transition $activity $timeString(local)"
        }

        /**
         * Typed as LiveData, so observers see no setter.
         */
        @JvmStatic
        fun getRecognitionsResult() : LiveData<ActivityRecognitionResult> {
            return recognitionsResult
        }

        /**
         * Does nothing when already registered or when the permission check fails. The intent is
         * mutable because Play services adds the results to it on delivery. The request code keeps
         * the same PendingIntent across calls.
         */
        @JvmStatic
        fun onEngineStarted(applicationContext: Context) {
            TLDiag.d(LOG_AREA, "onEngineStarted")

            if (pendingIntent == null && ActivityRecognitionPermissionManager.isGranted(applicationContext)) {
                val intent = Intent(applicationContext, ActivityRecognitionService::class.java)
                intent.action = ACTIVITY_RECOGNITION_ACTION
                pendingIntent = PendingIntent.getBroadcast(
                    applicationContext,
                    ACTIVITY_RECOGNITION_REQUEST_CODE,
                    intent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // Activity Recognition
                val recognitionsManager =
                    ActivityRecognition.getClient(applicationContext)

                // The request may throw SecurityException at once if the permission is missing.
                // That path and the async failure listener both end in onRecognitionFailed. The
                // success and failure listeners run on the main thread.
                try {
                    val task = recognitionsManager.requestActivityUpdates(ACTIVITY_RECOGNITION_INTERVAL_MS, pendingIntent!!)
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
                        onRecognitionStarted(it)
                    }
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD) {
                        onRecognitionFailed(it)
                    }
                } catch (e: SecurityException) {
                    onRecognitionFailed(e)
                }

                // Activity Transition
                try {
                    // enter (0) and exit (1) of IN_VEHICLE (0), STILL (3) and WALKING (7)
                    val transitions = ArrayList<ActivityTransition>()
                    transitions.add(ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build())
                    transitions.add(ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build())
                    transitions.add(ActivityTransition.Builder().setActivityType(DetectedActivity.STILL).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build())
                    transitions.add(ActivityTransition.Builder().setActivityType(DetectedActivity.STILL).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build())
                    transitions.add(ActivityTransition.Builder().setActivityType(DetectedActivity.WALKING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build())
                    transitions.add(ActivityTransition.Builder().setActivityType(DetectedActivity.WALKING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build())
                    // Both request kinds share one PendingIntent, so onReceive tells them apart by
                    // which result the intent carries.
                    val request = ActivityTransitionRequest(transitions)

                    val task = recognitionsManager.requestActivityTransitionUpdates(request, pendingIntent!!)
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
                        onTransitionStarted(it)
                    }
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD) {
                        onTransitionFailed(it)
                    }
                } catch (e: SecurityException) {
                    onTransitionFailed(e)
                }
            }
        }

        /**
         * A SecurityException thrown during removal is ignored, and pendingIntent is cleared
         * either way, so a later start registers from scratch. Calling this when nothing is
         * registered does nothing.
         */
        @JvmStatic
        fun onEngineStopped(applicationContext: Context) {
            TLDiag.d(LOG_AREA, "onEngineStopped")

            if (pendingIntent != null) {
                val recognitionsManager =
                    ActivityRecognition.getClient(applicationContext)

                try {
                    recognitionsManager.removeActivityUpdates(pendingIntent!!)
                } catch (e: SecurityException) {
                }

                try {
                    recognitionsManager.removeActivityTransitionUpdates(pendingIntent!!)
                } catch (e: SecurityException) {
                }

                pendingIntent = null
            }
        }

        /**
         * true leads to registration, which is still subject to the permission check inside
         * onEngineStarted; false unregisters.
         */
        @JvmStatic
        fun onPermissionChanged(applicationContext: Context, updated: Boolean) {
            TLDiag.d(LOG_AREA, "onPermissionChanged")

            if (updated) {
                onEngineStarted(applicationContext)
            } else {
                onEngineStopped(applicationContext)
            }
        }
    }

    /**
     * The action check drops any other broadcast that reaches this receiver. A recognition result
     * is checked first. An intent carrying neither kind of result is ignored, and a null from
     * extractResult ends the call.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTIVITY_RECOGNITION_ACTION) {
            return
        }

        val isRecognition = ActivityRecognitionResult.hasResult(intent)

        if (isRecognition) {
            val recognition = ActivityRecognitionResult.extractResult(intent) ?: return

            val detectedActivities = recognition.probableActivities

            TLDiag.d(LOG_AREA,"onReceive Recognition: $detectedActivities")
            handleDetectedActivities(detectedActivities)
            recognitionsResult.value = recognition
        } else if (ActivityTransitionResult.hasResult(intent)) {
            val transitionResult = ActivityTransitionResult.extractResult(intent) ?: return

            // Every event is logged, but only a fresh IN_VEHICLE ENTER is converted. For example,
            // an event at elapsed 100,000 ms, seen at 130,000 ms, is 30,000 ms old, under 60,000,
            // so it is processed. Seen at 170,000 ms, it is 70,000 ms old and is only logged.
            for (event in transitionResult.transitionEvents) {
                var processing = false
                if (event.activityType == DetectedActivity.IN_VEHICLE && event.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    // Converts nanoseconds to milliseconds on the elapsed-realtime clock, to
                    // compare with SystemClock.elapsedRealtime().
                    val timeStamp = event.elapsedRealTimeNanos / 1000000L
                    // only transitions from the last minute are acted upon
                    if ((SystemClock.elapsedRealtime() - timeStamp) < 60000) {
                        processing = true

                        // create a fake IN_VEHICLE in case of ENTER
                        val detectedActivities =
                            arrayListOf(DetectedActivity(DetectedActivity.IN_VEHICLE, 99))
                        // The synthetic result carries the current wall time and the event's
                        // elapsed time in ms, passes 0 and no extras bundle, and holds a single
                        // activity at confidence 99.
                        val recognition = ActivityRecognitionResult(
                            detectedActivities,
                            System.currentTimeMillis(),
                            timeStamp,
                            0,
                            null
                        )

                        // A confidence of 99 is above the threshold of 50, so this always reaches
                        // the IN_VEHICLE Ping in handleDetectedActivities.
                        handleDetectedActivities(detectedActivities)
                        recognitionsResult.value = recognition
                    }
                }
                TLDiag.d(LOG_AREA,"onReceive Transition: ${fromActivityTransitionEventToString(event)}" +
                        if (processing) " (FAKE IN_VEHICLE 99%)" else "")
            }
        }
    }

    /**
     * Only confidence strictly above 50 counts: 51 passes, 50 does not. IN_VEHICLE, WALKING and
     * RUNNING call EngineManager's Ping with true and the activity name; the other named types are
     * only logged. Every activity in the list is checked, so one result can lead to several pings.
     */
    private fun handleDetectedActivities(detectedActivities: List<DetectedActivity>) {
        for (activity in detectedActivities) {
            var activityType = activity.type
            // types outside the known range count as UNKNOWN
            if (activityType > 22 || activityType < 0) {
                activityType = DetectedActivity.UNKNOWN
            }
            val confidence = activity.confidence
            // A type inside the range but not named below matches no branch and is skipped.
            when(activityType) {
                DetectedActivity.IN_VEHICLE -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"IN_VEHICLE: $confidence")
                        EngineManager.Instance().Ping(true, "IN_VEHICLE")
                    }
                }
                DetectedActivity.ON_BICYCLE -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"ON_BICYCLE: $confidence")
                    }
                }
                DetectedActivity.ON_FOOT -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"ON_FOOT: $confidence")
                    }
                }
                DetectedActivity.STILL -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"STILL: $confidence")
                    }
                }
                DetectedActivity.TILTING -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"TILTING: $confidence")
                    }
                }
                DetectedActivity.WALKING -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"WALKING: $confidence")
                        EngineManager.Instance().Ping(true, "WALKING")
                    }
                }
                DetectedActivity.RUNNING -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"RUNNING: $confidence")
                        EngineManager.Instance().Ping(true, "RUNNING")
                    }
                }
                DetectedActivity.UNKNOWN -> {
                    if (confidence > 50) {
                        TLDiag.d(LOG_AREA,"UNKNOWN: $confidence")
                    }
                }
            }
        }
    }
}
