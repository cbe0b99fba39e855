package com.mivaren.internal.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

import com.mivaren.apis.util.TLDiag;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Forwards samples from one Android sensor to the native layer. A watchdog re-registers the
 * listener whenever samples stop arriving for longer than the current threshold.
 */
final class NativeSensorListener implements SensorEventListener {
    /**
    * Log area
    */
    private static final String LOG_AREA = "NativeSensorListener";

    /**
    * Sampling period in microseconds
    */
    private final int samplingPeriodUs;

    /**
    * Maximum delay in ms since the last sample before the listener is registered again
    */
    private volatile int delayThreshold;

    /**
    * Reference timestamp to compute monotonic time
    */
    private long timeReference;

    /**
    * Number of samples collected
    */
    private volatile long sampleCounter;

    /**
    * Handler where to post watchdog death messages
    */
    private final Handler watchdogHndlr;

    /**
    * Timestamp of the last sample received
    */
    private volatile long lastSampleTs;

    /**
    * Native handle for sending over data
    */
    private final long nativeHandle;

    /**
    * A mutex to protect the listener state
    */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * The Android sensor to listen to.
     */
    private final Sensor sensor;

    /**
     * The Android sensor manager to interact with OS.
     */
    private final SensorManager snsrMgr;

    /**
     * When true, received samples are not sent to the native layer.
     */
    private boolean mute = false;

    /**
     * If true the listener is perceived as finished.
     */
    private volatile boolean done = false;

    /* Period for watchdog to detect the lack of samples */
    private static final int MAX_DELAY_BETWEEN_SAMPLES = 150;

    /* Delay allowed for the first sample after a failed registration */
    private static final int LOW_DELAY_FOR_FIRST_SAMPLE = 250;

    /* Delay allowed for the first sample after a successful registration */
    private static final int HIGH_DELAY_FOR_FIRST_SAMPLE = 2000;

    /**
     * Runnable for checking on missing samples
     */
    private final Runnable onWatchdogExpiration = new Runnable() {
        // Runs on the watchdog handler thread every MAX_DELAY_BETWEEN_SAMPLES ms until the
        // listener is done.
        public void run() {
            long now;
            long delay;

            /* Synchronize */
            lock.lock();

            /* If the listener has already finished return */
            if (done) {
                /* Synchronize */
                lock.unlock();

                return;
            }

            /* Check on delay from most recently received sample */
            watchdogHndlr.postDelayed(onWatchdogExpiration, MAX_DELAY_BETWEEN_SAMPLES);
            // The next check is already posted, so checking continues after a re-registration;
            // only StopListening removes it.
            now = System.currentTimeMillis();
            delay = now - lastSampleTs;

            // The threshold is 2000 ms after a successful registration, 250 ms after a failed one,
            // and 150 ms once samples flow. With checks every 150 ms, a failed registration is
            // retried at the second check, about 300 ms later.
            if (delay > delayThreshold) {
                TLDiag.w(LOG_AREA, "Delay " + delay + " detected in snsr lstnr " + nativeHandle + " ...Restarting");
                // The lock is already held; Register locks again, which ReentrantLock allows.
                Register();
            }

            /* Synchronize */
            lock.unlock();
        }
    };

    /**
     * Synchronously (re)registers the listener with the Android sensor manager.
     */
    private void Register() {
        /* Synchronously */
        lock.lock();

        /* Restart the delay measurement from now */
        lastSampleTs = System.currentTimeMillis();

        /* Unregister first */
        snsrMgr.unregisterListener(this);

        /* Try to register */
        if (snsrMgr.registerListener(this, sensor, samplingPeriodUs)) {
            TLDiag.d(LOG_AREA, "Registered native listener " + nativeHandle);

            /* Increase period for first sample from registration */
            delayThreshold = HIGH_DELAY_FOR_FIRST_SAMPLE;
        } else {
            // The low threshold makes the watchdog retry this registration within a few checks.
            TLDiag.e(LOG_AREA, "Registration of sensor " + nativeHandle + " listener failed");

            /* Reduce period for first sample from registration */
            delayThreshold = LOW_DELAY_FOR_FIRST_SAMPLE;
        }

        /* Synchronize */
        lock.unlock();
    }

    /**
     * Construct listener for the Java native sensor manager.
     * <p>
     * A number of parameters specifies the listener behavior.
     * </p>
     *
     * @param sensorId the type of the sensor to sample
     * @param samplingPeriodUs the requested sampling period in uS (a fixed period of 5000 uS is used)
     * @param nativeHandle the handle to use when samples are sent to the native API
     * @param watchdogHndlr the watchdog handler
     * @param snsrMgr the sensor manager to interact with the system
     */
    public NativeSensorListener(int sensorId, int samplingPeriodUs, long nativeHandle, Handler watchdogHndlr, SensorManager snsrMgr) {
        // 5000 µs asks the sensor manager for 200 samples per second.
        this.samplingPeriodUs = 5000;
        this.nativeHandle = nativeHandle;
        this.watchdogHndlr = watchdogHndlr;
        this.snsrMgr = snsrMgr;

        sampleCounter = 0;

        /* Get default sensor */
        sensor = snsrMgr.getDefaultSensor(sensorId);

        TLDiag.d(LOG_AREA, "Start Listening for " + nativeHandle);

        // Without a default sensor, nothing is registered and no watchdog is posted. This listener
        // then never sends samples, and Done() stays false until StopListening.
        if (sensor == null) {
            TLDiag.e(LOG_AREA, "Error: The default sensor for " + nativeHandle + " of type " + sensorId + " doesn't exist");

            return;
        }

        /* Initialize reference elapsed time from the system clock */
        timeReference = System.currentTimeMillis() - SystemClock.elapsedRealtime();

        /* Register the listener */
        Register();

        /* Initialize life control timer for the listener */
        watchdogHndlr.postDelayed(onWatchdogExpiration, MAX_DELAY_BETWEEN_SAMPLES);
    }

    /**
     * Reference convention correction
     *
     * @param sampleId Android sensor sample id
     * @param sample Array of sample values
     * @return Corrected array of sample values
     */
    private float[] CorrectReferenceFrame(float sample[], int sampleId) {
        // Accelerometer axes are negated in place and the same array is returned; other sensor
        // types pass through unchanged.
        switch (sampleId) {
            case Sensor.TYPE_ACCELEROMETER:
                sample[0] = -sample[0];
                sample[1] = -sample[1];
                sample[2] = -sample[2];

                break;
        }

        return sample;
    }

    /**
     * Handle sensor sample reception
     *
     * @param event a value in SensorEvent convention
     */
    public void onSensorChanged(SensorEvent event) {
        /* Convert event to sample values */
        int sampleId = event.sensor.getType();
        int sampleAccuracy = event.accuracy;
        // The code treats event.timestamp as elapsedRealtime nanoseconds: dividing by 1,000,000
        // gives ms, and adding timeReference gives wall-clock ms. For example, 5,000,000,000 ns
        // becomes 5000 ms plus the offset.
        long refTime = timeReference + (event.timestamp / 1000000L);
        long timestamp = event.timestamp;
        boolean cont = true;
        int len;
        long listenerHdl;
        // The correction runs before the lock is taken, so event.values is changed even when the
        // sample is later dropped.
        float sample[] = CorrectReferenceFrame(event.values, sampleId);

        /* Synchronize */
        lock.lock();

        /* If the listener has already finished return */
        if (done) {
            /* Synchronize */
            lock.unlock();

            return;
        }

        /* If mute, don't send samples */
        if (mute) {
            /* Synchronize */
            lock.unlock();

            // Muted samples return before lastSampleTs is updated, so while muted the watchdog
            // keeps re-registering the listener once each threshold passes.
            return;
        }

        /* Update timestamp of the most recently collected sample */
        lastSampleTs = refTime;

        /* Update delay threshold for first sample */
        if ((delayThreshold == LOW_DELAY_FOR_FIRST_SAMPLE) || (delayThreshold == HIGH_DELAY_FOR_FIRST_SAMPLE)) {
            // Either first-sample threshold means nothing has arrived since the last Register. The
            // first sample switches the listener to the 150 ms steady threshold.
            TLDiag.d(LOG_AREA, "Received first sample for " + nativeHandle);
            
            delayThreshold = MAX_DELAY_BETWEEN_SAMPLES;
        }

        /* length */
        len = sample.length;
        listenerHdl = nativeHandle;

        /* Send the sample to the native layer, unsupported lengths are sent as zeroes */
        switch (len) {
            // Lengths 1 to 6 send that many values, padded with zeros and widened to double. Any
            // other length, including more than six, sends all zeros.
            default:
                cont = OnSample(listenerHdl, sampleId, sampleAccuracy, refTime, timestamp, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

                break;

            case 1:
                cont = OnSample(listenerHdl, sampleId, sampleAccuracy, refTime, timestamp, sample[0], 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

                break;

            case 2:
                cont = OnSample(listenerHdl, sampleId, sampleAccuracy, refTime, timestamp, sample[0], sample[1], 0.0f, 0.0f, 0.0f, 0.0f);

                break;

            case 3:
                cont = OnSample(listenerHdl, sampleId, sampleAccuracy, refTime, timestamp, sample[0], sample[1], sample[2], 0.0f, 0.0f, 0.0f);

                break;

            case 4:
                cont = OnSample(listenerHdl, sampleId, sampleAccuracy, refTime, timestamp, sample[0], sample[1], sample[2], sample[3], 0.0f, 0.0f);

                break;

            case 5:
                cont = OnSample(listenerHdl, sampleId, sampleAccuracy, refTime, timestamp, sample[0], sample[1], sample[2], sample[3], sample[4], 0.0f);

                break;

            case 6:
                cont = OnSample(listenerHdl, sampleId, sampleAccuracy, refTime, timestamp, sample[0], sample[1], sample[2], sample[3], sample[4], sample[5]);

                break;
        }

        /* If requested, stop listening */
        if (!cont) {
            // A false return from the native layer stops this listener while the lock is held;
            // StopListening takes the lock again reentrantly.
            StopListening();
        }

        /* Increase counter */
        sampleCounter++;

        /* Synchronize */
        lock.unlock();
    }

    /**
     * Currently ignore changes in accuracy
     *
     * @param sensorId Android sensor
     * @param accuracy Android sensor accuracy
     */
    public void onAccuracyChanged(Sensor sensorId, int accuracy) {}

    /**
     * Returns true if listener is done
     */
    public boolean Done() {
        // Becomes true only through StopListening.
        return done;
    }

    /**
     * Frees the native resources of the listener.
     */
    public void Free() {
        FreeNative();
    }

    /**
     * Checks whether this listener matches the specified native handle
     *
     * @return True if listener matches specified native handle
     */
    public native boolean SameListener(long listenerHdl);

    /**
     * Free the listener.
     */
    private native void FreeNative();

    /**
     * Processes a new sample.
     *
     * @return true if the sensor should continue to listen, false otherwise
     */
    private native boolean OnSample(long listenerHdl, int sampleId, int accurancy, long refTime, long timestamp, double x, double y, double z, double w, double dx, double dy);

    /**
     * Sets whether a listener is to be muted, i.e. received samples
     * are not sent to the native layer.
     *
     * @param mute true iff the listener should be muted.
     */
    public void Mute(boolean mute) {
        // Takes effect from the next received sample.
        this.mute = mute;
    }

    /**
     * Stop listening
     */
    public void StopListening () {
        /* Synchronize */
        lock.lock();

        /* If already done don't do stop listening again */
        if (done) {
            /* Synchronize */
            lock.unlock();

            return;
        }

        TLDiag.d(LOG_AREA, "Stop listening for " + nativeHandle + "(" + sampleCounter + " samples collected)");

        // Set first, so a watchdog run or a sample handled after this point returns early.
        done = true;

        /* Reset number of samples */
        sampleCounter = 0;

        /* Unregister listener */
        snsrMgr.unregisterListener(this);

        /* Remove watchdog callback */
        watchdogHndlr.removeCallbacks(onWatchdogExpiration);

        /* Synchronize */
        lock.unlock();
    }
}
