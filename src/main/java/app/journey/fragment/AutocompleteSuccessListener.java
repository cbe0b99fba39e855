/*
 * Turns a place autocomplete response into search result rows for the journey screen. Each
 * prediction becomes a JourneyAddress with its full, primary and secondary text styled by the
 * fragment's highlight style, its distance and its place id. The new list replaces the search
 * adapter's contents.
 */
package app.journey.fragment;

import app.journey.adapter.SearchResultAdapter;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSuccessListener implements OnSuccessListener<FindAutocompletePredictionsResponse> {

    public final JourneyFragment owner;
    public final String query;

    public AutocompleteSuccessListener(JourneyFragment owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void onSuccess(FindAutocompletePredictionsResponse response) {
        // A response for a query the user has since changed is dropped, so a slow earlier answer
        // cannot overwrite the results for newer text.
        if (query.equals(owner.currentQuery)) {
            List<JourneyAddress> addresses = new ArrayList<>(response.getAutocompletePredictions().size());
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                addresses.add(new JourneyAddress(
                        prediction.getFullText(owner.highlightStyle),
                        prediction.getPrimaryText(owner.highlightStyle),
                        prediction.getSecondaryText(owner.highlightStyle),
                        prediction.getDistanceMeters(),
                        prediction.getPlaceId()));
            }
            SearchResultAdapter adapter = (SearchResultAdapter) owner.searchResultsView.getAdapter();
            // Without an attached adapter, the results are discarded.
            if (adapter != null) {
                adapter.submitList(addresses);
            }
        }
    }
}
