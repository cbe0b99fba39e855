/*
 * Runs an Android foreground service that shows a low-importance notification, and gives callers
 * static start() and stop() entry points in the companion object. The companion keeps a volatile
 * running flag and a weak reference to the live instance. start() sets the flag before asking the
 * platform to start the service; the platform then calls onStartCommand, which stores the
 * reference and calls startNotifying to post the notification with startForeground. A second
 * start() while the flag is set only re-posts the notification on the stored instance. stop() and
 * onDestroy clear both fields, and a refused start on Android 12 and later clears the flag, so the
 * next start() sends a fresh request.
 */
package com.mivaren.internal

import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.mivaren.R
import com.mivaren.apis.util.TLDiag

import java.lang.ref.WeakReference

internal class ForegroundService() : Service() {
    companion object {
        private const val TAG = "ForegroundService"
        /**
         * Weak reference to the instance that last ran onStartCommand, so the companion can reach
         * it without keeping it alive after the system destroys it. It is null before the first
         * onStartCommand, after stop() and after onDestroy. It is volatile because callers of
         * start() and stop() may be on other threads.
         */
        @Volatile
        private var wService: WeakReference<ForegroundService>? = null
        /**
         * Set by start() before the platform has created the service, and again in onStartCommand.
         * It can be true while wService is still null, in the window between start() and
         * onStartCommand.
         */
        @Volatile
        private var running = false

        private const val FOREGROUND_NOTIFICATION_CHANNEL_ID =
            "KeepAliveServiceChannelId"

        /**
         * Every startForeground call passes this same ID, so a repeat call replaces the posted
         * notification instead of adding a second one.
         */
        private const val FOREGROUND_NOTIFICATION_ID = 34543

        @JvmStatic
        fun isRunning(): Boolean {
            return running
        }

        /**
         * Returns true when a start request was handed to the platform. Returns false when the
         * flag was already set, or when Android 12+ refused the start while the app is under
         * battery optimization. A refusal while the app is exempt from optimization is rethrown to
         * the caller.
         */
        @JvmStatic
        fun start(context: Context): Boolean {
            TLDiag.d(TAG, "start")
            // If onStartCommand has not run yet, the reference is null or cleared, and nothing is
            // re-posted.
            if (isRunning()) {
                TLDiag.d(TAG, "already running")
                val reference = wService
                if (reference != null) {
                    val service = reference.get()
                    service?.apply {
                        startNotifying()
                    }
                }
                return false
            }
            // Set before the platform call, so a second start() that arrives before onStartCommand
            // does not send another request.
            running = true
            // Below Android 12 the call is not wrapped in a try. From Android 8 the platform
            // requires startForegroundService here, and the service must then call startForeground
            // soon after; onStartCommand does that.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val applicationContext = context.applicationContext
                val targetService = ForegroundService::class.java
                val serviceIntent = Intent(
                    context.applicationContext,
                    targetService
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(applicationContext, serviceIntent)
                } else {
                    applicationContext.startService(serviceIntent)
                }
            } else {
                // From Android 12 the platform may refuse a foreground service start made from the
                // background, throwing ForegroundServiceStartNotAllowedException.
                try {
                    val applicationContext = context.applicationContext
                    val targetService = ForegroundService::class.java
                    val serviceIntent = Intent(
                        context.applicationContext,
                        targetService
                    )
                    ContextCompat.startForegroundService(applicationContext, serviceIntent)
                } catch (t: ForegroundServiceStartNotAllowedException) {
                    val powerManager =
                        context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    val isOptimized =
                        !powerManager.isIgnoringBatteryOptimizations(context.packageName)
                    TLDiag.w(
                        TAG,
                        "startForegroundService exception (battery optimization: $isOptimized)"
                    )
                    // A refused start leaves the service not running, so a later start tries again.
                    running = false
                    // An app exempt from battery optimization gets the exception back; an
                    // optimized app gets false.
                    if (!isOptimized) {
                        throw t
                    }
                    return false
                }
            }
            return true
        }

        /**
         * stopForeground(true) removes the notification, and stopSelf then ends the service. The
         * flag and reference are cleared even when no live instance is reachable, so the next
         * start() sends a new request.
         */
        @JvmStatic
        fun stop() {
            TLDiag.d(TAG, "stop")
            val reference1 = wService
            if (reference1 != null) {
                val service1 = reference1.get()
                service1?.apply {
                    stopForeground(true)
                }
            }
            val reference2 = wService
            if (reference2 != null) {
                val service2 = reference2.get()
                service2?.apply {
                    stopSelf()
                }
            }
            wService = null
            running = false
        }
    }

    init {
        TLDiag.d(TAG, "init")
    }

    /**
     * Channels exist only from Android 8, so on older versions the ID is returned without creating
     * anything. The platform allows an existing channel to be created again with the same ID, so
     * this can run on every notification build.
     */
    private fun createForegroundNotificationChannel(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                FOREGROUND_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.tlkit_foreground_service_notif_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
            channel.setShowBadge(false)

            val manager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }

        return FOREGROUND_NOTIFICATION_CHANNEL_ID
    }

    /**
     * Builds a new notification each time, after making sure the channel exists. The channel
     * importance applies from Android 8 and the builder priority before it. VISIBILITY_SECRET
     * hides the notification on the lock screen. setOnlyAlertOnce keeps re-posts under the same ID
     * from alerting again.
     */
    private fun notificationBuilder(context: Context): NotificationCompat.Builder {
        val channelId = createForegroundNotificationChannel(context)

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setContentText(context.getString(R.string.tlkit_foreground_service_notif_text))
        builder.setSmallIcon(R.drawable.tlkit_foreground_service_notif_icon)
        builder.setOnlyAlertOnce(true)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)

        return builder
    }

    /**
     * From Android 10 the foreground service type (location) is passed as well. Any exception from
     * startForeground is logged and not rethrown, so start() and onStartCommand carry on normally.
     */
    private fun startNotifying() {
        TLDiag.d(TAG, "startNotifying")
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    FOREGROUND_NOTIFICATION_ID,
                    notificationBuilder(this).build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                )
            } else {
                startForeground(FOREGROUND_NOTIFICATION_ID, notificationBuilder(this).build())
            }
        } catch (e: Exception) {
            TLDiag.d(TAG, "Exception startNotifying service: $e")
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        TLDiag.d(TAG, "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        TLDiag.d(TAG, "onCreate")
    }

    fun finalize() {
        TLDiag.d(TAG, "finalize")
    }

    /**
     * Clears the shared state, so isRunning() reports false once the service has been destroyed by
     * stopSelf or by the system.
     */
    override fun onDestroy() {
        TLDiag.d(TAG, "onDestroy")
        running = false
        wService = null
        super.onDestroy()
    }

    /**
     * Runs on each start delivery, including a system restart. START_STICKY asks the system to
     * recreate the service after it is killed, and onStartCommand then runs again with a null
     * intent, re-storing the reference and re-posting the notification.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        TLDiag.d(TAG, "onStartCommand: $intent")
        wService = WeakReference(this)
        running = true
        startNotifying()
        return START_STICKY
    }

    /**
     * Only logs the trim level; nothing is released here.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        when (level) {
            TRIM_MEMORY_RUNNING_MODERATE -> {
                TLDiag.w(TAG, "TRIM_MEMORY_RUNNING_MODERATE")
            }
            TRIM_MEMORY_RUNNING_LOW -> {
                TLDiag.w(TAG, "TRIM_MEMORY_RUNNING_LOW")
            }
            TRIM_MEMORY_RUNNING_CRITICAL -> {
                TLDiag.w(TAG, "TRIM_MEMORY_RUNNING_CRITICAL")
            }
            TRIM_MEMORY_UI_HIDDEN -> {
                TLDiag.d(TAG, "TRIM_MEMORY_UI_HIDDEN")
            }
            TRIM_MEMORY_BACKGROUND -> {
                TLDiag.w(TAG, "TRIM_MEMORY_BACKGROUND")
            }
            TRIM_MEMORY_MODERATE -> {
                TLDiag.w(TAG, "TRIM_MEMORY_MODERATE")
            }
            TRIM_MEMORY_COMPLETE -> {
                TLDiag.w(TAG, "TRIM_MEMORY_COMPLETE")
            }
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        TLDiag.d(TAG, "onUnbind")
        return super.onUnbind(intent)
    }
}
