/*
 * Models one stop or one search result as a type plus texts, a place id, a postal address and
 * coordinates. One constructor starts an empty stop and the other a place result; setters then
 * fill the fields in as the user picks a place. The id is a random UUID made for each instance and
 * never taken from a place, so two stops for the same place still have different ids.
 */
package com.talvolia.datamodel;

import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

/**
 * One stop of a journey being planned, or one place search result. Each instance has its own id,
 * so list rows can tell them apart.
 */
public class JourneyAddress {

    /**
     * Callers switch on the ordinal (0 current location, 2 search result), so the order must not
     * change.
     */
    public enum Type {
        /** The device's current location. */
        __currentLocation__,
        /** A place picked from the results, with its address and coordinates. */
        __address__,
        /** A place search result, known by its place id. */
        __place__,
        /** A stop not filled in yet. */
        __empty__
    }

    /**
     * Final and generated at construction, so no setter can change it and it stays stable for the
     * life of the object.
     */
    private final String id = UUID.randomUUID().toString();
    private Type type;
    private String fullText;
    private CharSequence primaryText;
    private CharSequence secondaryText;
    /**
     * 0 means the distance is unknown; the empty constructor also leaves it at 0.
     */
    private int distanceMeters;
    private String extraId;
    private String address;
    private LatLng coordinates;

    /**
     * An empty stop: no text, no coordinates.
     */
    public JourneyAddress() {
        type = Type.__empty__;
        // fullText starts as "" rather than null, while the texts, extraId, address and
        // coordinates stay null.
        fullText = "";
    }

    /**
     * A place search result; a null distance counts as 0 (unknown).
     */
    public JourneyAddress(CharSequence fullText, CharSequence primaryText, CharSequence secondaryText,
                          Integer distanceMeters, String placeId) {
        type = Type.__place__;
        // The full text is turned into a plain String here, so any styling spans on it are
        // dropped, while the primary and secondary texts are kept as the CharSequences passed in.
        this.fullText = fullText != null ? fullText.toString() : "";
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        // Unboxing a null Integer would throw, hence the explicit check; for example, null becomes
        // 0.
        this.distanceMeters = distanceMeters != null ? distanceMeters : 0;
        this.extraId = placeId;
    }

    /**
     * The postal address of a picked place; null until one is set.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Null until the stop has a location.
     */
    public LatLng getCoordinates() {
        return coordinates;
    }

    public int getDistanceMeters() {
        return distanceMeters;
    }

    /**
     * The place id of a search result or picked place.
     */
    public String getExtraId() {
        return extraId;
    }

    public String getFullText() {
        return fullText;
    }

    public String getId() {
        return id;
    }

    public CharSequence getPrimaryText() {
        return primaryText;
    }

    public CharSequence getSecondaryText() {
        return secondaryText;
    }

    public Type getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    /**
     * Unlike the constructor, this setter stores null as given instead of turning it into "".
     */
    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public void setPrimaryText(CharSequence primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(CharSequence secondaryText) {
        this.secondaryText = secondaryText;
    }

    /**
     * Changing the type does not clear the fields set under the old type; for example, a place
     * keeps its extraId after it becomes an address.
     */
    public void setType(Type type) {
        this.type = type;
    }
}
