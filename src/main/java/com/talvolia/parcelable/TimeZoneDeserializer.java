/*
 * Gson deserializer that reads a JSON string as a time zone id and returns the matching TimeZone,
 * falling back to the device default zone.
 */
package com.talvolia.parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import support.SupportUtils;

import java.lang.reflect.Type;
import java.util.TimeZone;

/**
 * Converter for time zones based off a unique time zone id
 */
public class TimeZoneDeserializer implements JsonDeserializer {

    @Override
    public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        TimeZone tz;
        try {
            // getAsString throws for objects, arrays and JSON null.
            String timeZone = element.getAsString();
            tz = SupportUtils.timeZoneForId(timeZone);
        } catch (Exception e) {
            // Any failure yields the default zone, so one bad value never aborts the whole parse.
            tz = TimeZone.getDefault();
        }

        return tz;
    }
}
