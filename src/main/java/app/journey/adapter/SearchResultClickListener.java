/*
 * Applies a tapped search result to the address row being edited, whose index the fragment holds
 * in selectedPosition. A current-location result copies the fragment's current location and its
 * text into that address, rebinds the row, recomputes the route and calls hideSearch with 150. A
 * place result fetches its address, id and coordinates from the Places API and hands them to a
 * JourneyPlaceListener, or to a PlaceFailureListener on failure. Any other result type is ignored.
 */
package app.journey.adapter;

import android.view.View;

import app.journey.fragment.JourneyFragment;
import app.journey.fragment.JourneyPlaceListener;
import app.journey.fragment.PlaceFailureListener;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;

import java.util.ArrayList;

public class SearchResultClickListener implements View.OnClickListener {
    final SearchResultAdapter.SearchResultViewHolder holder;

    public SearchResultClickListener(SearchResultAdapter.SearchResultViewHolder holder, SearchResultAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        SearchResultAdapter.SearchResultActionListener listener = holder.adapter.listener;
        if (listener != null) {
            JourneyAddress address = holder.address;

            int position = ((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.selectedPosition;
            // A negative selectedPosition means no row is being edited, so the tap does nothing.
            if (position >= 0) {
                // The existing address object is changed in place rather than replaced. The
                // position must be below the size of addresses.
                JourneyAddress oldAddress = ((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.addresses.get(position);
                if (oldAddress != null) {
                    // The ordinals follow the same mapping as in SearchResultAdapter: 0 is the
                    // current location and 2 a place that can be fetched.
                    switch (address.getType().ordinal()) {
                        // Current location
                        case 0: {
                            // Without a known location the address keeps its old values, yet the
                            // route is still recomputed and the search still closed.
                            if (((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.currentLocation != null) {
                                oldAddress.setCoordinates(new LatLng(((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.currentLocation.getLatitude(), ((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.currentLocation.getLongitude()));
                                // Setting the current-location type makes refresh show the
                                // localized "your location" text instead of the stored full text.
                                oldAddress.setType(JourneyAddress.Type.__currentLocation__);
                                oldAddress.setFullText(((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.currentLocationText);

                                ((JourneyFragment.JourneyFragmentSearchListener) listener).adapter
                                        .notifyItemChanged(((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.selectedPosition);
                            }

                            ((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.updateRoute();
                            ((JourneyFragment.JourneyFragmentSearchListener) listener).fragment.hideSearch(150);

                            break;
                        }

                        // Place with an id to fetch the details of
                        case 2: {
                            JourneyFragment fragment = ((JourneyFragment.JourneyFragmentSearchListener) listener).fragment;
                            // When the AppUtils.isEmpty check holds for the extra id, no place is fetched
                            // and AppUtils.showErrorToast gets the fragment context.
                            if (app.util.AppUtils.isEmpty(address.getExtraId())) {
                                app.util.AppUtils.showErrorToast(fragment.getContext());
                            } else {
                                // Only these three fields are requested, so the fetched Place
                                // carries address, id and coordinates but no other details.
                                ArrayList<Place.Field> fields = new ArrayList<>();
                                fields.add(Place.Field.ADDRESS);
                                fields.add(Place.Field.ID);
                                fields.add(Place.Field.LAT_LNG);
                                FetchPlaceRequest request = FetchPlaceRequest.builder(address.getExtraId(), fields).build();
                                // The fetch is asynchronous, so the address is updated after
                                // onClick returns. The success listener gets both the fragment and
                                // the tapped result, and this branch leaves hiding the search to
                                // those listeners.
                                fragment.placesClient.fetchPlace(request)
                                        .addOnSuccessListener(new JourneyPlaceListener(fragment, address))
                                        .addOnFailureListener(new PlaceFailureListener(fragment));
                            }
                            break;
                        }

                        default: {
                            // Nothing to do
                            break;
                        }
                    }
                }
            }
        }
    }
}
