/*
 * Completes an address chosen from the search results. When the place details arrive, the
 * fragment's selected address entry takes the prediction's texts and id together with the place's
 * coordinates and formatted address. The address list and the dependent state are then refreshed.
 */
package app.journey.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.journey.adapter.JourneyAddressAdapter;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

public class JourneyPlaceListener implements OnSuccessListener<FetchPlaceResponse> {

    public final JourneyFragment owner;
    public final JourneyAddress address;

    public JourneyPlaceListener(JourneyFragment owner, JourneyAddress address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void onSuccess(FetchPlaceResponse response) {
        Place place = response.getPlace();
        // A negative selectedPosition means no entry is selected, and the fetched place is then
        // ignored.
        if (owner.selectedPosition >= 0) {
            JourneyAddress item = owner.addresses.get(owner.selectedPosition);
            item.setType(JourneyAddress.Type.__address__);
            item.setExtraId(address.getExtraId());
            item.setFullText(address.getFullText());
            item.setPrimaryText(address.getPrimaryText());
            item.setSecondaryText(address.getSecondaryText());
            item.setCoordinates(place.getLatLng());
            item.setAddress(place.getAddress());
            JourneyAddressAdapter adapter = (JourneyAddressAdapter) owner.addressList.getAdapter();
            if (adapter != null) {
                // Only the changed row is rebound; updateAddresses and postDelayedUpdate with 150
                // run only when the list has an adapter.
                adapter.notifyItemChanged(owner.selectedPosition);
                owner.updateAddresses();
                owner.postDelayedUpdate(150L);
            }
        }
    }
}
