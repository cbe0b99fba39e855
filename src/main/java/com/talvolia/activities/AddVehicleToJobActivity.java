/*
 * Reads the job and organization ids from the Intent, each defaulting to 0. It then asks the fleet
 * manager for vehicle identities with an empty search string and an empty id list. Each result
 * becomes a clickable text row. A click sends the job-vehicle update; on success it asks
 * JobService to reload the job and closes the screen. Failures in either call are ignored, so the
 * list stays empty or the screen stays open.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.fleet.JobService;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;

/**
 * Picks the vehicle of a job ("KEY_JOB_ID", organization "KEY_ORG_ID") from the fleet's vehicles;
 * the screen closes once the server keeps the choice and the job list has read the job again.
 */
public class AddVehicleToJobActivity extends AppCompatActivity {

    public int jobId;
    public int orgId;
    public LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_to_job);
        jobId = getIntent().getIntExtra("KEY_JOB_ID", 0);
        orgId = getIntent().getIntExtra("KEY_ORG_ID", 0);
        list = findViewById(R.id.vehicle_list);
        // Only the single result list this call delivers is shown; no further pages are requested.
        TLKit.TLFleetManager().SearchVehicleIdentity("", new ArrayList<Integer>(), 1, 50,
                new TLQueryListenerPaginated<ArrayList<TLIdentityVehicle>>() {
                    @Override
                    public void Result(int page, int pageCount, int count, final ArrayList<TLIdentityVehicle> result) {
                        // Result may arrive off the main thread, so the row building runs on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVehicles(result);
                            }
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                    }
                });
    }

    private void showVehicles(ArrayList<TLIdentityVehicle> vehicles) {
        // Clears old rows so a second result does not duplicate the list.
        list.removeAllViews();
        for (TLIdentityVehicle vehicle : vehicles) {
            // Declared final so the click listener can capture it; it carries the orgId read from
            // the Intent.
            final BWVehicleIdentity identity = new BWVehicleIdentity(vehicle, orgId);
            TextView row = new TextView(this);
            row.setText(identity.getLabelPlateExtIdString(this));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(identity.getId());
                }
            });
            list.addView(row);
        }
    }

    private void choose(int vehicleId) {
        TLKit.TLFleetManager().UpdateJobVehicle(jobId, vehicleId, new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                // The job is reloaded before the screen closes, so the job list reflects the new
                // vehicle.
                JobService.getInstance(AddVehicleToJobActivity.this).loadJob(jobId, null);
                finish();
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
            }
        });
    }
}
