/*
 * Receives the SDK record behind a trigger event for the trigger screen and then builds that
 * screen's rows. Result stores the record on the activity and OnFail stores nothing; both switch
 * to the UI thread and call showRows, so the rows are built once per query either way. The
 * assigned driver's keys go into identityKeys before loadPersonalInfo runs.
 */
package base;

import android.os.Bundle;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLFeeaEvent;
import com.mivaren.apis.objects.TLFuelTransaction;
import com.talvolia.activities.TriggerDetailsActivity;
import com.talvolia.datamodel.BWFeeaEvent;
import com.talvolia.datamodel.BWFuelTransaction;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.fragments.InfoItemFragment;
import com.tourmalinelabs.TLFleet.R;

import android.text.TextUtils;

import app.job.detail.SpacerFragment;

import ui.InfoItemAccessory;

/**
 * A trigger event's source record, loaded by the trigger screen: 0 a FEEA event, 1 a fuel
 * transaction. The screen keeps it and shows the trigger's rows, the record's own rows (the
 * assigned driver of a fuel transaction, a FEEA event's details and raw data) and the videos.
 * A record that did not load leaves only the trigger's rows.
 */
public class TriggerQueryListener<T> implements TLQueryListener<T> {
    private final TriggerDetailsActivity activity;
    private final int index;

    public TriggerQueryListener(TriggerDetailsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void Result(T result) {
        activity.runOnUiThread(() -> {
            // Index 0 means a FEEA event; any other index is treated as a fuel transaction.
            if (index == 0) {
                activity.feeaEvent = new BWFeeaEvent((TLFeeaEvent) result);
            } else {
                activity.fuelTransaction = new BWFuelTransaction((TLFuelTransaction) result, 0);
            }
            showRows();
        });
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        // A failed load still builds the rows, just without the record's own rows.
        activity.runOnUiThread(this::showRows);
    }

    private void showRows() {
        // Order matters: the spacer, the trigger rows, the record rows and the videos are added in
        // the order they appear, and each add is its own transaction.
        activity.hideLoading();
        activity.addFragment(SpacerFragment.newInstance(R.dimen.view_size_10_dip));
        activity.addInfoViews(activity.triggerEvent);
        BWFuelTransaction fuel = activity.fuelTransaction;
        if (fuel != null) {
            row(R.string.trigger_fuel_volume, fuel.getFuelVolumeString(activity));
            row(R.string.trigger_fuel_cost, fuel.getCostString(activity));
            row(R.string.trigger_fuel_station, fuel.getReportedFuelingStationName());
            BWHumanIdentity assigned = fuel.getAssignedIdentity();
            if (assigned != null) {
                // The driver row starts with an empty value and uses its click tag as the fragment
                // tag as well, so the screen can find the row by that tag.
                activity.addFragmentWithTag(activity.fragmentContainer.getId(), InfoItemFragment.create(
                        activity.getString(R.string.trigger_assigned_driver), "", "CLICK_TAG_TRIGGER_ASSIGNED",
                        InfoItemAccessory._arrow_), "CLICK_TAG_TRIGGER_ASSIGNED");
                // The driver's private keys are stored under the id cast to long, which is the key
                // type queryPersonalInfo takes.
                activity.identityKeys.put((long) assigned.getId(), assigned.getPrivateKeys());
            }
        }
        BWFeeaEvent feea = activity.feeaEvent;
        if (feea != null) {
            row(R.string.trigger_feea_category, feea.getCategory());
            row(R.string.trigger_feea_severity, feea.getSeverityTxt());
            row(R.string.trigger_feea_duration, feea.getDurationString(activity));
            // This row has no value, only a click tag and an arrow, so it is added only when there
            // is raw data behind it.
            if (!TextUtils.isEmpty(feea.getEventData())) {
                activity.addFragment(InfoItemFragment.create(activity.getString(R.string.trigger_feea_event_raw_data),
                        "", "CLICK_TAG_FEEA_RAW_DATA", InfoItemAccessory._arrow_));
            }
        }
        activity.addVideoViews(activity.triggerEvent, feea);
        // Runs last, after identityKeys has received the assigned driver's keys.
        activity.loadPersonalInfo();
    }

    /** A row for a value the record has. */
    private void row(int title, String value) {
        // Empty or null values add no row, so a record that lacks a field simply shows fewer rows.
        if (!TextUtils.isEmpty(value)) {
            activity.addFragment(InfoItemFragment.create(activity.getString(title), value, "", InfoItemAccessory._none_));
        }
    }
}
