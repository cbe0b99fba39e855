/*
 * Builds a one-field form once services are ready. The button trims the text and sends a new
 * vehicle with a random UUID through the fleet manager. The vehicle class comes from the client
 * configuration held by service 23; a missing configuration sends a null class. A loading
 * indicator covers the call: success shows a saved toast and closes the screen, and failure shows
 * an error toast and keeps it open.
 */
package com.talvolia.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.objects.TLVehicle;
import com.talvolia.datamodel.BWClientConfig;
import com.tourmalinelabs.TLFleet.R;

import java.util.UUID;

import app.activity.KeyboardHost;
import app.fleet.ClientState;
import app.fleet.ServiceRegistry;
import app.job.detail.HeaderFragment;

import app.util.AppUtils;

/**
 * Adds a vehicle to the user's vehicles through the SDK: its name (or VIN) and the client's
 * default vehicle class. An empty name adds nothing.
 */
public class AddVehicleActivity extends KeyboardHost {

    public EditText nameEdit;

    @Override
    public void onServicesReady(ServiceRegistry services) {
        setHeader(HeaderFragment.newInstance(getResources().getString(R.string.Add_vehicle), true));
        // Clears any existing rows so the form is the only content in rowsLayout.
        rowsLayout.removeAllViews();
        // Inflated against rowsLayout but not attached, so the layout params come from that
        // parent; addView attaches it below.
        View form = LayoutInflater.from(this).inflate(R.layout.add_vehicle_form, rowsLayout, false);
        nameEdit = form.findViewById(R.id.add_vehicle_name);
        form.findViewById(R.id.add_vehicle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVehicle(nameEdit.getText().toString().trim());
            }
        });
        rowsLayout.addView(form);
    }

    public void addVehicle(String name) {
        // Blank input, already trimmed by the click handler, returns before any loading indicator
        // or SDK call.
        if (name.isEmpty()) {
            return;
        }
        BWClientConfig config = ((ClientState) getServices().getService(23)).getConfig();
        String vehicleClass = config == null ? null : config.getDefaultVehicleClass();
        showLoading();
        TLKit.TLFleetManager().AddVehicle(new TLVehicle(UUID.randomUUID(), name, vehicleClass, true, false),
                new TLCompletionListener() {
                    @Override
                    public void OnSuccess() {
                        // The SDK may call back off the main thread, so all view work and finish
                        // go through runOnUi.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Toast.makeText(AddVehicleActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String message) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The loading indicator is hidden before the toast, and the form
                                // stays filled so the user can retry.
                                AppUtils.showErrorToast(AddVehicleActivity.this);
                            }
                        });
                    }
                });
    }

    @Override
    public void onHeaderBack() {
        // Runs the normal back action, then replaces the exit animation with a slide in from the
        // left and out to the right.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
