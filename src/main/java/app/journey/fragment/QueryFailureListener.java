/*
 * Shows an error toast when an autocomplete query fails, but skips it when the failed query is no
 * longer the fragment's current query, so stale requests stay silent.
 */
package app.journey.fragment;

import com.google.android.gms.tasks.OnFailureListener;

public class QueryFailureListener implements OnFailureListener {

    public final JourneyFragment owner;
    public final String query;

    public QueryFailureListener(JourneyFragment owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void onFailure(Exception exception) {
        // Only report failures of the query still being typed
        if (!query.equals(owner.currentQuery)) {
            return;
        }
        app.util.AppUtils.showErrorToast(owner.getContext());
    }
}
