/*
 * Android calls onCreateView, which inflates getLayoutId, and then onViewCreated, which passes the
 * registry and view to setUpView. Subclasses that override onViewCreated must call super to keep
 * that step. The progress dialog is held in one field so that showProgress and hideProgress pair
 * up.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import app.fleet.JobService;
import app.fleet.ServiceRegistry;
import app.fleet.ThemeStyler;

import com.tourmalinelabs.TLFleet.R;

/**
 * A screen part built from a layout: the subclass names the layout and sets up its views with
 * the app's services once they are inflated. It also shows a progress message and runs code on
 * the UI thread.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null whenever no progress dialog is showing; showProgress and hideProgress keep that rule.
     */
    private AlertDialog progress;

    public abstract int getLayoutId();

    /**
     * Sets up the inflated views.
     */
    public void setUpView(ServiceRegistry services, View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView(getServiceRegistry(), view);
    }

    /**
     * The app's services; null while the fragment is not attached.
     */
    public ServiceRegistry getServiceRegistry() {
        FragmentActivity activity = getActivity();
        return activity == null ? null : ServiceRegistry.getInstance(activity);
    }

    /**
     * The app's job list and filter.
     */
    public JobService getJobService() {
        // requireContext throws IllegalStateException when the fragment is not attached, unlike
        // getServiceRegistry, which returns null.
        return JobService.getInstance(requireContext());
    }

    /**
     * The job service under the name the filter screen uses.
     */
    public JobService getJobStore() {
        return getJobService();
    }

    public ThemeStyler getStyler() {
        // A new styler is built on every call; nothing is cached.
        return new ThemeStyler(requireContext());
    }

    public void showProgress() {
        // A second call while a dialog is shown does nothing, and no dialog opens once the
        // fragment has left its activity.
        if (progress == null && getActivity() != null) {
            progress = AppUtils.showProgress(getActivity(), R.string.please_wait);
        }
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * Runs the code on the UI thread; dropped once the fragment has left its activity.
     */
    public void runOnUi(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
