/*
 * An engine operation that maps its index to one argument-free ContextEngine call, usable both
 * where the executor wants a result (perform) and where it wants none (Do). Results come back as
 * Object, so callers cast to the type of the call they chose; the stop call returns null.
 */
package com.mivaren.apis;

import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * One engine call without arguments, chosen by index, for TLActivityManager's executor calls:
 * 0 start a manual trip, 1 stop all manual trips, 2 and 3 read the trip update and initial trip
 * upload delays, 4 the current activity type, 5 the active manual trips, 6 the activity rate,
 * 7 the activity label.
 */
public final class EngineCall implements EngineExecutor.OperationObject<Object>, EngineExecutor.OperationVoid {
    private final int index;

    public EngineCall(int index) {
        this.index = index;
    }

    @Override
    public Object perform(ContextEngine engine) {
        switch (index) {
            case 0:
                return engine.StartManualTrip();
            case 1:
                engine.StopAllManualTrips();
                return null;
            case 2:
                return engine.TripUpdateUploadDelay();
            case 3:
                return engine.InitialTripUploadDelay();
            case 4:
                return engine.CurrentActivityType();
            case 5:
                return engine.QueryActiveManualTrips();
            case 6:
                return engine.GetActivityRate();
            case 7:
                return engine.GetActivityLabel();
            default:
                // An index outside 0 to 7 throws only when the call runs.
                throw new IllegalArgumentException("Unknown engine call " + index);
        }
    }

    @Override
    public void Do(ContextEngine engine) {
        // Do discards the result, so the reading indexes run here only for their effect.
        perform(engine);
    }
}
