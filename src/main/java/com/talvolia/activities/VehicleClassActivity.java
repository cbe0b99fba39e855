/*
 * Loads in two chained SDK queries: vehicles first, to find the default one, then vehicle classes.
 * The UI thread redraws only when both succeed. The redraw shows a section header with the current
 * vehicle's label and one text row per class, whose row id is its index in classes. Picking a row
 * sets the current vehicle with that class and reloads so the mark moves. Any failed call hides
 * the indicator and shows an error toast.
 */
package com.talvolia.activities;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLVehicle;
import com.mivaren.apis.objects.TLVehicleClass;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.activity.KeyboardHost;
import app.core.RowClickListener;
import app.fleet.ServiceRegistry;
import app.job.detail.DividerFragment;
import app.job.detail.HeaderFragment;
import app.job.detail.SectionHeaderFragment;
import app.job.detail.TextRowFragment;

import app.util.AppUtils;

/**
 * The class of the vehicle the user drives: the user's current vehicle and the vehicle classes
 * from the SDK, the current one marked. Picking a class makes it the current vehicle's class.
 */
public class VehicleClassActivity extends KeyboardHost implements RowClickListener {

    /**
     * Kept in row order, so a row id indexes straight into it; it is replaced on every show.
     */
    public final List<TLVehicleClass> classes = new ArrayList<>();
    /** The user's current (default) vehicle; null when there is none. */
    public TLVehicle vehicle;

    @Override
    public void onServicesReady(ServiceRegistry services) {
        setHeader(HeaderFragment.newInstance(getResources().getString(R.string.Vehicle_class), true));
        load();
    }

    public void load() {
        showLoading();
        TLKit.TLFleetManager().QueryVehicles(new TLQueryListener<ArrayList<TLVehicle>>() {
            @Override
            public void Result(ArrayList<TLVehicle> vehicles) {
                // If several vehicles are flagged as default the last one wins; if none is,
                // current stays null.
                TLVehicle current = null;
                for (TLVehicle v : vehicles) {
                    if (v.Default()) {
                        current = v;
                    }
                }
                // A final copy is needed because the inner anonymous class cannot capture the
                // reassigned local.
                final TLVehicle found = current;
                // Classes are queried only after the vehicle query succeeds, so one loading
                // indicator covers both calls.
                TLKit.TLFleetManager().QueryVehicleClasses(new TLQueryListener<ArrayList<TLVehicleClass>>() {
                    @Override
                    public void Result(final ArrayList<TLVehicleClass> result) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                show(found, result);
                            }
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String message) {
                        // fail switches to the UI thread itself, so it can be called directly from
                        // any SDK callback.
                        fail();
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String message) {
                fail();
            }
        });
    }

    public void show(TLVehicle current, List<TLVehicleClass> result) {
        vehicle = current;
        classes.clear();
        classes.addAll(result);
        rowsLayout.removeAllViews();
        addFragment(rowsLayout.getId(), SectionHeaderFragment.newInstance(
                current == null ? getResources().getString(R.string.no_vehicle) : current.Label()), null);
        for (int i = 0; i < classes.size(); i++) {
            TLVehicleClass c = classes.get(i);
            // Compares the class ids with equals; with no current vehicle no row is marked.
            boolean selected = current != null && c.Id().equals(current.VehicleClassId());
            addFragment(rowsLayout.getId(), TextRowFragment.newInstanceWithArgs(i, c.Label(), selected,
                    R.color.black, false, "", 0, R.dimen.view_size_15_dip, R.dimen.view_size_15_dip,
                    selected ? getResources().getString(R.string.selected) : "", R.color.black, false, true), null);
            addFragment(rowsLayout.getId(), new DividerFragment(), null);
        }
    }

    /**
     * Makes the picked class the current vehicle's class (a new current vehicle when there is none).
     */
    @Override
    public void onMenuItemSelected(int id) {
        // Row ids are indexes into classes as filled by the last show.
        TLVehicleClass c = classes.get(id);
        // With no current vehicle, a new one is made with a random id and the class label as its
        // name. Otherwise its id and label are kept and only the class changes.
        TLVehicle picked = vehicle == null
                ? new TLVehicle(UUID.randomUUID(), c.Label(), c.Id(), true, true)
                : new TLVehicle(vehicle.Id(), vehicle.Label(), c.Id(), true, true);
        showLoading();
        TLKit.TLFleetManager().SetCurrVehicle(picked, new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Reloading redraws from the server, so the selected mark follows the new
                        // class.
                        load();
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String message) {
                fail();
            }
        });
    }

    private void fail() {
        // Switches to the UI thread here so callers on SDK threads do not need to.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                AppUtils.showErrorToast(VehicleClassActivity.this);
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
