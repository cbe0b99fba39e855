/*
 * Queries the schedules once services are ready and lists each one as a toggle row whose id is its
 * index. A toggle copies that schedule through its JSON form with isActive replaced, then sends it
 * with a SyncUpService built on the service-15 DataStore. It queries again afterwards so the
 * switches match the server. Every SDK callback moves to the UI thread before touching views, and
 * a failed query or sync shows an error toast.
 */
package com.talvolia.activities;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLSchedule;
import com.tourmalinelabs.TLFleet.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.activity.KeyboardHost;
import app.core.RowClickListener;
import app.fleet.DataStore;
import app.fleet.ServiceRegistry;
import app.fleet.SyncUpService;
import app.job.detail.HeaderFragment;
import app.job.detail.SpacerFragment;
import app.job.detail.ToggleRowFragment;

import app.util.AppUtils;

/**
 * The user's schedules from the SDK, each with a switch that makes it active or inactive; the
 * change is sent through SyncUpService.
 */
public class SchedulesActivity extends KeyboardHost implements RowClickListener {

    /**
     * Kept in the same order as the rows, so a row id indexes straight into this list; it is
     * replaced whole on every load.
     */
    public final List<TLSchedule> schedules = new ArrayList<>();
    public SyncUpService syncUpService;

    @Override
    public void onServicesReady(ServiceRegistry services) {
        // Created here because it needs the DataStore from the registry.
        syncUpService = new SyncUpService((DataStore) services.getService(15));
        setHeader(HeaderFragment.newInstance(getResources().getString(R.string.Schedules), true));
        loadSchedules();
    }

    public void loadSchedules() {
        // Every load shows the indicator, and both callbacks hide it.
        showLoading();
        TLKit.TLFleetManager().QuerySchedules(new TLQueryListener<ArrayList<TLSchedule>>() {
            @Override
            public void Result(final ArrayList<TLSchedule> result) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showSchedules(result);
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String message) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        AppUtils.showErrorToast(SchedulesActivity.this);
                    }
                });
            }
        });
    }

    public void showSchedules(List<TLSchedule> result) {
        rowsLayout.removeAllViews();
        // Cleared before refilling so that ids from an earlier load never point past the new list.
        schedules.clear();
        schedules.addAll(result);
        addFragment(rowsLayout.getId(), SpacerFragment.newInstance(false), null);
        for (int i = 0; i < schedules.size(); i++) {
            // The index i becomes the row id that onMenuToggle later receives.
            addFragment(rowsLayout.getId(), ToggleRowFragment.newInstance(i, schedules.get(i).Label(),
                    schedules.get(i).Active()), null);
        }
    }

    /**
     * These rows only toggle, so plain selection does nothing.
     */
    @Override
    public void onMenuItemSelected(int id) {
    }

    /**
     * Sends the schedule with its new active state, then reads the schedules again.
     */
    @Override
    public void onMenuToggle(int id, boolean checked) {
        TLSchedule schedule;
        try {
            // Builds a changed copy through JSON, leaving the listed schedule object as it was.
            // For example, switching row 1 on sends a copy of schedules.get(1) whose JSON has
            // isActive set to true.
            JSONObject json = new JSONObject(schedules.get(id).ToJsonStr());
            json.put("isActive", checked);
            schedule = new TLSchedule(json.toString());
        } catch (JSONException e) {
            AppUtils.showErrorToast(this);
            return;
        }
        showLoading();
        // Both outcomes reload the list, so the switches are redrawn from a fresh query.
        syncUpService.syncSchedule(schedule, new SyncUpService.SyncCallback() {
            @Override
            public void onSuccess() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        loadSchedules();
                    }
                });
            }

            @Override
            public void onFail(String message) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Reloading on failure too puts the switches back to what the server
                        // returns.
                        loadSchedules();
                        AppUtils.showErrorToast(SchedulesActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void onHeaderBack() {
        // Runs the normal back action, then applies the left-in, right-out slide animation.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
