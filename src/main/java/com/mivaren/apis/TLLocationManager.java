package com.mivaren.apis;

import android.os.Handler;

import com.mivaren.apis.listeners.TLLocationListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLLocation;
import com.mivaren.internal.EngineExecutor;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.util.ArrayList;

/**
 * Entry point for live location events and location history queries. All engine work is submitted
 * through the executor.
 */
public class TLLocationManager {
    private final EngineExecutor executor;
    /**
     * Maps each caller listener to the wrapper registered with the engine, so the same listener
     * object can later be used to unregister.
     */
    private final WrapperMapper wrappers;

    public TLLocationManager(EngineExecutor executor) {
        this.executor = executor;
        this.wrappers = new WrapperMapper();
    }

    /**
     * Register a Location Listener
     *
     * @param locListener the location event callback interface to register and send location changes to
     */
    public void ListenForLocationEvents(TLLocationListener locListener) {
        // Taken here, before submission, so the wrapper uses the handler current at the call site
        // and not the executor's.
        Handler handler = HandlerUtils.currentHandler();
        boolean submit_succeeded = executor.TLDoVoid(engine -> {
            // If the engine refuses the wrapper, its mapping is dropped first so a later
            // unregister finds nothing. Then 214 is reported.
            if (!engine.RegisterLomaListener(wrappers.Wrap(TLLocationListener.class, locListener, handler))) {
                wrappers.Unwrap(locListener);
                locListener.RegisterFailed(214, "Listener registration failed");
            }
        });
        // False means the task never ran, so no wrapper was created. This is reported as 421.
        if (!submit_succeeded) {
            locListener.RegisterFailed(421, "TLKit is not Initialized");
        }
    }

    /**
     * Query for locations between the given start time and end time. The result is returned in the specified listener
     * as an ArrayList of TLLocation objects (locations).
     *
     * @param startTime      query start time in milliseconds since epoch.
     * @param endTime        query end time in milliseconds since epoch.
     * @param maxCount       the maximum number of locations to query
     * @param responseHandle the query result
     */
    public void QueryLocations(long startTime, long endTime, int maxCount, TLQueryListener<ArrayList<TLLocation>> responseHandle) {
        Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(responseHandle, engine -> {
            engine.QueryLocations(startTime, endTime, maxCount,
                    WrapperMapper.WrapListener(TLQueryListener.class, responseHandle, handler));
        });
    }

    //region UnListen

    /**
     * Removes a listener of type {@link TLLocationListener}.
     *
     * @param locListener the location listener to unregister
     */
    public void StopListeningForLocationEvents(TLLocationListener locListener) {
        boolean submit_succeeded = executor.TLDoVoid(engine -> {
            // Unwrap drops the mapping and returns the registered wrapper. Null means the listener
            // was never registered or is already removed, so the engine is left alone.
            TLLocationListener loma = wrappers.Unwrap(locListener);
            if (loma != null) {
                engine.UnregisterLomaListener(loma);
            }
        });

        // The mapping is dropped even when submission fails, so a later registration starts fresh.
        if (!submit_succeeded) {
            wrappers.Unwrap(locListener);
        }
    }
    //endregion
}
