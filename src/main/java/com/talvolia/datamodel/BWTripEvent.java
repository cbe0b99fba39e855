/*
 * Holds only the id of a trip event, copied from either the API object or another BWTripEvent.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLTripEvent;

public class BWTripEvent {
    private final String id;

    public BWTripEvent(TLTripEvent tripEvent) {
        this.id = tripEvent.GetId();
    }

    public BWTripEvent(BWTripEvent tripEvent) {
        this.id = tripEvent.id;
    }

    public String getId() {
        return id;
    }
}
