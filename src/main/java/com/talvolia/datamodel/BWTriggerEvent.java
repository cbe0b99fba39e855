/*
 * Wraps an API trigger event as a serializable app-side object, converting its human and vehicle
 * identities and its video requests into BW wrappers while copying the scalar fields as they are.
 * The display methods build localized strings. getTypeString chooses a label by event type, and
 * getTimeString and getVehicleLabelString return null when there is nothing to show.
 * getDescription joins those three strings with the driver name into one sentence, leaving out
 * each part that is null.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLSmartWitnessVideoRequest;
import com.mivaren.apis.objects.TLTelematicsEventType;
import com.mivaren.apis.objects.TLTriggerEvent;
import com.tourmalinelabs.TLFleet.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TimeZone;

import util.Builders;
import util.DateFormatter;

public class BWTriggerEvent implements Serializable {
    private final TLTriggerEvent.Typename typename;
    private final String                  typeNameStr;
    private final long                    sourceId;
    private final String                  sourceIdStr;
    private final long                    time;
    private final TimeZone                timeZone;
    private final BWHumanIdentity         humanIdentity;
    private final BWVehicleIdentity       vehicleIdentity;
    private final ArrayList<BWSmartWitnessVideoRequest> smartWitnessVideoRequests;

    /**
     * Read only by getTypeString, and only when typename is telematicsEvent.
     */
    private final TLTelematicsEventType                 telematicsEventType;
    /**
     * Read only by getTypeString, and only when typename is feeaEvent.
     */
    private final String                                feeaLabel;

    public BWTriggerEvent(TLTriggerEvent triggerEvent) {
        this.typename       = triggerEvent.Typename();
        this.typeNameStr    = triggerEvent.TypenameStr();
        this.sourceId       = triggerEvent.SourceId();
        this.sourceIdStr    = triggerEvent.SourceIdStr();
        this.time           = triggerEvent.Time();
        this.timeZone       = triggerEvent.TimeZone();

        // A missing identity stays null instead of being wrapped, so the getters and
        // getVehicleLabelString must handle null.
        this.humanIdentity  = triggerEvent.IdentityHuman() != null ? new BWHumanIdentity(triggerEvent.IdentityHuman()) : null;
        this.vehicleIdentity = triggerEvent.IdentityVehicle() != null ? new BWVehicleIdentity(triggerEvent.IdentityVehicle(), -1) : null;
        // A fresh list is always built, so it is empty rather than null when the source event has
        // no video requests.
        this.smartWitnessVideoRequests = new ArrayList<>();
        for (TLSmartWitnessVideoRequest r : triggerEvent.SmartWitnessVideoRequests()){
            this.smartWitnessVideoRequests.add(new BWSmartWitnessVideoRequest(r));
        }
        this.telematicsEventType = triggerEvent.TelematicsEventType();
        this.feeaLabel = triggerEvent.FeeaLabel();
    }

    /**
     * The identities and the video request list are shared by reference with the source, so adding
     * to or removing from the list through either object shows in both.
     */
    public BWTriggerEvent(BWTriggerEvent triggerEvent) {
        this.typename                   = triggerEvent.typename;
        this.typeNameStr                = triggerEvent.typeNameStr;
        this.sourceId                   = triggerEvent.sourceId;
        this.sourceIdStr                = triggerEvent.sourceIdStr;
        this.time                       = triggerEvent.time;
        this.timeZone                   = triggerEvent.timeZone;

        this.humanIdentity              = triggerEvent.humanIdentity;
        this.vehicleIdentity            = triggerEvent.vehicleIdentity;
        this.smartWitnessVideoRequests  = triggerEvent.smartWitnessVideoRequests;
        this.telematicsEventType        = triggerEvent.telematicsEventType;
        this.feeaLabel                  = triggerEvent.feeaLabel;
    }

    public BWHumanIdentity getHumanIdentity() {
        return humanIdentity;
    }

    public ArrayList<BWSmartWitnessVideoRequest> getSmartWitnessVideoRequests() {
        return smartWitnessVideoRequests;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getSourceIdStr() {
        return sourceIdStr;
    }

    public long getTime() {
        return time;
    }

    /**
     * A time of 0 gives null, which makes getDescription leave out its time clause.
     */
    public String getTimeString(Context context) {
        if (time == 0) return null;
        return DateFormatter.formatTime(context, time, timeZone, false);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * typename must be non-null, because a switch on a null enum throws NullPointerException. Any
     * Typename constant not listed falls to the default and shows its raw name string. A feeaEvent
     * with a null label shows the NA string, for example.
     */
    public String getTypeString(Context context) {
        String trigger_type_str = null;
        switch (typename) {
            case trip:
                trigger_type_str = context.getString(R.string.trigger_type_trip);
                break;
            case telematicsEvent:
                trigger_type_str = BWTelematicsEvent.getTelematicsEventTypeString(context, telematicsEventType);
                break;
            case feeaEvent:
                if (feeaLabel==null) {
                    trigger_type_str = context.getString(R.string.NA);
                } else {
                    trigger_type_str = feeaLabel;
                }
                break;
            case fuelTransaction:
                trigger_type_str = context.getString(R.string.trigger_type_fuel_transaction);
                break;
            case unknown:
                trigger_type_str = context.getString(R.string.NA);
                break;
            default:
                trigger_type_str = typeNameStr;
        }

        return trigger_type_str;
    }

    public TLTriggerEvent.Typename getTypename() {
        return typename;
    }

    public BWVehicleIdentity getVehicleIdentity() {
        return vehicleIdentity;
    }

    /**
     * Null when the event carries no vehicle identity, which makes getDescription leave out its
     * vehicle clause.
     */
    public String getVehicleLabelString(Context context) {
        return vehicleIdentity != null ? vehicleIdentity.getLabelPlateExtIdString(context) : null;
    }

    /**
     * Starts from the type string, then appends the trigger_by, trigger_with and trigger_on
     * resource words, each followed by its value. A clause is added only when its value is
     * non-null. A trip with no vehicle and a time of 0 gives just the trip label plus the driver
     * clause.
     */
    public String getDescription(Context context, String driver_name) {
        String trigger_type_string = getTypeString(context);
        String vehicle_label_string = getVehicleLabelString(context);
        String trigger_time_string = getTimeString(context);

        StringBuilder sb = Builders.stringBuilder(trigger_type_string);
        if (driver_name != null) {
            sb.append(" ").append(context.getString(R.string.trigger_by)).append(" ").append(driver_name);
        }
        if (vehicle_label_string != null) {
            sb.append(" ").append(context.getString(R.string.trigger_with)).append(" ").append(vehicle_label_string);
        }
        if (trigger_time_string != null) {
            sb.append(" ").append(context.getString(R.string.trigger_on)).append(" ").append(trigger_time_string);
        }

        return sb.toString();
    }
}
