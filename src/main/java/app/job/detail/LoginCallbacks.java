/*
 * Relays the outcome of a login request back to the login fragment on the UI thread. Both paths
 * first hide the progress indicator. The failure path also shows the error's text in a message
 * dialog before it notifies the listener.
 */
package app.job.detail;

import app.fleet.VinliService;
import app.network.ApiError;

import com.tourmalinelabs.TLFleet.R;

public class LoginCallbacks implements VinliService.LoginCallback
{
    public final LoginFragment fragment;

    public LoginCallbacks(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess()
    {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.hideProgress();

            // we're logged in!
            if (fragment.listener != null)
                fragment.listener.onSuccess();
        }
    });

    }

    @Override
    public void onError(final ApiError error) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.hideProgress();

                String message = error.toString();

                app.util.AppUtils.showMessage(fragment.getActivity(), fragment.getResources().getString(R.string.error), message, null);
                // The listener is null when the attached context did not implement LoginListener;
                // then neither outcome is forwarded.
                if (fragment.listener != null)
                    fragment.listener.onError(error);
            }
        });

    }
}
