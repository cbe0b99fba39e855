package com.google.android.libraries.places.api.net;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Places' place server, which no registry serves: it knows the places given to
 * it (give) and nothing else. A prediction is a known place whose name or address contains the
 * query (ignoring case), with its distance from the request's origin when one is set; a fetch
 * answers the place with the id asked for, and fails for an id it does not know.
 */
public final class StandInPlacesClient implements PlacesClient {

    private static final List<Place> places = new ArrayList<>();

    /**
     * Gives the server a place to answer with.
     */
    public static synchronized void give(Place place) {
        places.add(place);
    }

    /**
     * The returned task is already complete, unlike the real client, whose tasks finish after a
     * network round trip.
     */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        synchronized (StandInPlacesClient.class) {
            for (Place place : places) {
                String name = place.getName() == null ? "" : place.getName();
                String address = place.getAddress() == null ? "" : place.getAddress();
                if (query.isEmpty()
                        || !name.toLowerCase(Locale.ROOT).contains(query)
                        && !address.toLowerCase(Locale.ROOT).contains(query)) {
                    continue;
                }
                Integer distance = null;
                LatLng origin = request.getOrigin();
                if (origin != null && place.getLatLng() != null) {
                    float[] result = new float[1];
                    Location.distanceBetween(origin.latitude, origin.longitude,
                            place.getLatLng().latitude, place.getLatLng().longitude, result);
                    distance = Math.round(result[0]);
                }
                predictions.add(new AutocompletePrediction(place.getId(), name, address, query, distance));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        // Returns the whole place and ignores the requested fields, unlike the real client, which
        // fills only the fields asked for.
        synchronized (StandInPlacesClient.class) {
            for (Place place : places) {
                if (place.getId() != null && place.getId().equals(request.getPlaceId())) {
                    return Tasks.forResult(new FetchPlaceResponse(place));
                }
            }
        }
        // The real client fails with an ApiException carrying a status, not a plain Exception.
        return Tasks.forException(new Exception("NOT_FOUND: " + request.getPlaceId()));
    }
}
