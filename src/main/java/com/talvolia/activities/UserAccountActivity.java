/*
 * When services are ready it rebuilds the rows: a spacer, then name, user name and account rows,
 * each followed by a divider. All the values come from the SessionStore singleton.
 */
package com.talvolia.activities;

import app.activity.KeyboardHost;
import app.core.SessionStore;
import app.fleet.ServiceRegistry;
import app.job.detail.DividerFragment;
import app.job.detail.HeaderFragment;
import app.job.detail.SpacerFragment;
import app.job.detail.TextRowFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * The signed-in user's account: name, user name and account, as the sign-in gave them.
 */
public class UserAccountActivity extends KeyboardHost {

    @Override
    public void onServicesReady(ServiceRegistry services) {
        setHeader(HeaderFragment.newInstance(getResources().getString(R.string.account), true));
        rowsLayout.removeAllViews();
        addFragment(rowsLayout.getId(), SpacerFragment.newInstance(false), null);

        SessionStore session = SessionStore.getInstance(this);
        String name;
        // Both name parts are read under the session's lock, so they come from the same state; a
        // null part becomes empty.
        synchronized (session) {
            name = (session.firstName == null ? "" : session.firstName) + " "
                    + (session.lastName == null ? "" : session.lastName);
        }
        // Trimming drops the joining space when a part is missing: a null last name gives just the
        // first name, with no trailing space.
        addRow(getResources().getString(R.string.name), name.trim());
        addRow(getResources().getString(R.string.user_name), session.getUserName());
        addRow(getResources().getString(R.string.account), session.getAccountName());
    }

    private void addRow(String label, String value) {
        // The value is passed as the row's second text, shown alongside the label.
        addFragment(rowsLayout.getId(), TextRowFragment.newInstanceWithArgs(-1, label, false, R.color.black,
                false, "", 0, R.dimen.view_size_15_dip, R.dimen.view_size_15_dip,
                value, R.color.black, false, true), null);
        addFragment(rowsLayout.getId(), new DividerFragment(), null);
    }

    @Override
    public void onHeaderBack() {
        // Runs the normal back action, then applies the left-in, right-out slide animation.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
