/*
 * Once the view exists, fills a header with the session's first and last name and the session's
 * account name.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.SessionStore;

import com.tourmalinelabs.TLFleet.R;

/**
 * The signed-in user's name and account above the settings.
 */
public class ProfileHeaderFragment extends BaseFragment {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        SessionStore session = SessionStore.getInstance(requireContext());
        String name;
        // The names are read under the session's lock. A null part counts as empty, and trim drops
        // the spare space, e.g. first name "Sam" with no last name shows "Sam".
        synchronized (session) {
            name = (session.firstName == null ? "" : session.firstName) + " "
                    + (session.lastName == null ? "" : session.lastName);
        }
        ((TextView) v.findViewById(R.id.profile_header_name)).setText(name.trim());
        ((TextView) v.findViewById(R.id.profile_header_account)).setText(session.getAccountName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_header;
    }
}
