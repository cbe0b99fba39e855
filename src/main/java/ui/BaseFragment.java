/*
 * Adds getCallbacks to the app's fragment base. Each call builds a new ViewHost from the
 * fragment's context, and requireContext throws when the fragment isn't attached.
 */
package ui;

import common.ViewHost;

/**
 * The app's fragment base (app.job.detail.BaseFragment) for the row fragments, with the host's
 * styling at hand.
 */
public abstract class BaseFragment extends app.job.detail.BaseFragment {

    public ViewHost getCallbacks() {
        return new ViewHost(requireContext());
    }
}
