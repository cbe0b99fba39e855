/*
 * Copies a vehicle identity's fields and its JSON form, so getIdentityVehicle can rebuild the SDK
 * object later. It also builds the two display strings the screens show. Both strings go through
 * join, which drops null and empty parts, and each falls back to the localized NA string when
 * nothing is left.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLIdentityVehicle;
import com.tourmalinelabs.TLFleet.R;

import java.io.Serializable;

/**
 * Serializable copy of a vehicle identity, tagged with the organization it was read for. Id 0
 * means no vehicle.
 */
public class BWVehicleIdentity implements Serializable {
    private final int id;
    private final int orgId;
    private final String label;
    private final String licensePlate;
    private final String externalId;
    private final String make;
    private final String model;
    private final int year;
    /**
     * The JSON text from ToJsonStr. getIdentityVehicle rebuilds the SDK object from this text
     * alone, never from the other fields.
     */
    private final String source;

    public BWVehicleIdentity(TLIdentityVehicle vehicle, int orgId) {
        this.source = vehicle.ToJsonStr();
        this.id = vehicle.Id();
        // orgId comes from the caller, not from the vehicle object.
        this.orgId = orgId;
        this.label = vehicle.Label();
        this.licensePlate = vehicle.LicensePlate();
        this.externalId = vehicle.ExternalId();
        this.make = vehicle.Make();
        this.model = vehicle.Model();
        this.year = vehicle.Year();
    }

    /**
     * Year, make and model, e.g. "2019 Ford Transit"; the label when those are all unset; the
     * localized NA string when that is empty too.
     */
    public String getDescriptionString(Context context) {
        // A year of 0 or less is dropped like an empty part. For example, year 0 with null make
        // and null model gives "", so the label is tried next.
        String description = join(" ", year > 0 ? String.valueOf(year) : "", make, model);
        if (description.isEmpty()) {
            description = label != null ? label : "";
        }
        return description.isEmpty() ? context.getString(R.string.NA) : description;
    }

    public int getId() {
        return id;
    }

    /** The SDK's object this identity was read from. */
    public TLIdentityVehicle getIdentityVehicle() {
        // Builds a new SDK object on every call, so changes to a returned object are not kept
        // here.
        return new TLIdentityVehicle(source);
    }

    /**
     * Label, licence plate and external id, the empty ones left out, e.g. "Van 3 - AB-123-CD -
     * F42". With none set, the localized NA string.
     */
    public String getLabelPlateExtIdString(Context context) {
        String text = join(" - ", label, licensePlate, externalId);
        return text.isEmpty() ? context.getString(R.string.NA) : text;
    }

    /**
     * Skips null and empty parts and puts the separator only between parts that are kept. For
     * example, ("Van 3", null, "F42") with " - " gives "Van 3 - F42", and all parts empty gives
     * "".
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
