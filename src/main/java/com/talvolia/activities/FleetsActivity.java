/*
 * Shows the user's fleets and lets them join or leave one. onServicesReady builds the header and
 * an optional join row, shows the loading state, and refreshes the fleet service. On either the
 * success or the error callback, LoadFleetsTask reads organizations from the data store in the
 * background and hands them to ShowFleetsRunnable. Join and leave show loading and delegate to
 * callback objects that receive this activity, and both use the fleetService field that
 * onServicesReady sets.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.util.AppUtils;

import app.activity.FleetJoinedCallback;
import app.activity.FleetLeftCallback;
import app.activity.KeyboardHost;
import app.activity.ShowFleetsRunnable;
import app.fleet.AccountManager;
import app.fleet.DataStore;
import app.fleet.FleetService;
import app.fleet.JoinGroupCallback;
import app.fleet.LeaveFleetTask;
import app.fleet.OrganizationsQuery;
import app.fleet.ServiceRegistry;
import app.job.detail.FleetAddFragment;
import app.job.detail.HeaderFragment;
import app.job.detail.SpacerFragment;
import app.util.JoinFleetListener;
import app.util.LeaveFleetListener;
import app.util.TaskRunner;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.apis.TLKit;
import com.tourmalinelabs.TLFleet.R;

import java.util.List;

public class FleetsActivity extends KeyboardHost implements LeaveFleetListener,
        JoinFleetListener {

    public FleetService fleetService;

    @Override
    public void onServicesReady(ServiceRegistry container) {

        headerLayout.removeAllViews();

        HeaderFragment header =
                HeaderFragment.newInstance(getResources().getString(R.string.fleets), true);

        setHeader(header);

        rowsLayout.removeAllViews();

        SpacerFragment top = SpacerFragment.newInstance(false);
        addFragment(rowsLayout.getId(), top, null);

        AccountManager sessionManager = getAccountManager();

        // The add-fleet row and its spacer are added only for accounts allowed to join fleets.
        if (sessionManager.canJoinFleets()) {
            FleetAddFragment fleetAdd = new FleetAddFragment();
            addFragment(rowsLayout.getId(), fleetAdd, null);

            SpacerFragment spacer = SpacerFragment.newInstance(false);
            addFragment(rowsLayout.getId(), spacer, null);
        }

        showLoading();

        fleetService = (FleetService) container.getService(2);
        // Both outcomes load from the local data store, so a failed refresh still shows whatever
        // organizations are stored.
        fleetService.refresh(new FleetService.Listener() {
            @Override
            public void onError(String error) {
                new LoadFleetsTask().execute(container);
            }

            @Override
            public void onSuccess() {
                new LoadFleetsTask().execute(container);
            }
        });
    }

    @Override
    public void onLeaveFleet(final BWOrganization organization) {
        // Leaving happens only after the user confirms. The negative button's listener does
        // nothing, so cancelling just closes the dialog.
        DialogInterface.OnClickListener listener = new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        FleetService manager = fleetService;
                        FleetLeftCallback c = new FleetLeftCallback(FleetsActivity.this);
                        TaskRunner.execute(new LeaveFleetTask(manager, organization, c));
                    }
                };
        AppUtils.showConfirm(this,
                getResources().getString(R.string.please_confirm),
                getResources().getString(R.string.do_you_want_to_leave_fleet),
                listener, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    public void onJoinFleet(String result) {
        // An empty result is ignored, so no loading state or join request starts.
        if (!result.equals("")) {
            AccountManager accountManager = (AccountManager) getServices().getService(23);
            showLoading();

            FleetService fleetService = this.fleetService;
            FleetJoinedCallback listener = new FleetJoinedCallback(this);
            // JoinGroupCallback receives the fleet service, the account manager and
            // FleetJoinedCallback, which continue after the join request.
            TLKit.TLFleetManager().JoinGroup(result, new JoinGroupCallback(fleetService, accountManager, listener));
        }
    }

    @Override
    public void onHeaderBack() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in,
                R.anim.right_slide_out);

    }

    @Override
    public void onHeaderAction() {
        return;
    }

    /**
     * Inner task so onPostExecute can reach the activity's loading state and runOnUi.
     */
    public class LoadFleetsTask extends AsyncTask<ServiceRegistry, Void, List<BWOrganization>> {

        @Override
        public List<BWOrganization> doInBackground(ServiceRegistry... managers) {

            // Uses the registry passed to execute; only the first argument is read.
            DataStore service =
                    (DataStore) managers[0]
                            .getService(15);

            List<BWOrganization> organizations = (List<BWOrganization>) service.query(new OrganizationsQuery(service));

            return organizations;
        }

        @Override
        public void onPostExecute(final List<BWOrganization> report) {
            // Loading is hidden before the list is handed over, and the list may be whatever the
            // query returned, including empty.
            hideLoading();

            runOnUi(new ShowFleetsRunnable(FleetsActivity.this, report));
        }
    }
}
