/*
 * Adds no fields; the whole TLJobLogIdentityVehicle goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogIdentityVehicle;

/**
 * A job log entry for a change of the job's vehicle.
 */
public class BWJobLogIdentityVehicle extends BWJobLog {

    public BWJobLogIdentityVehicle(TLJobLogIdentityVehicle jl) {
        super(jl);
    }
}
