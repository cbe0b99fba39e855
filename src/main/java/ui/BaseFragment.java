package ui;

import android.view.View;

import app.fleet.ServiceRegistry;

import common.ViewHost;

/**
 * The app's fragment base (app.job.detail.BaseFragment) with the hook the row fragments use: it
 * binds the inflated views, with the host's styling at hand.
 */
public abstract class BaseFragment extends app.job.detail.BaseFragment {

    public void bindViews(ViewHost callbacks, View view) {
    }

    public ViewHost getCallbacks() {
        return new ViewHost(requireContext());
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        bindViews(getCallbacks(), view);
    }
}
