/*
 * Reads the vehicle identity parcel and the organization id from the Intent. When the parcel is
 * present it fills the description and label text views; without it both views keep their layout
 * text.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.tourmalinelabs.TLFleet.R;

import parcel.ParcelableVehicleIdentity;

/**
 * A vehicle of the fleet: its description and its label, plate and external id, from the
 * "KeyVehicleIdentity" extra (the organization in "KeyOrgId").
 */
public class IdentityVehicleActivity extends AppCompatActivity {

    public BWVehicleIdentity vehicle;
    public int orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_vehicle);
        ParcelableVehicleIdentity parcel = getIntent().getParcelableExtra("KeyVehicleIdentity");
        orgId = getIntent().getIntExtra("KeyOrgId", 0);
        // A missing parcel leaves vehicle null and skips the view updates below.
        vehicle = parcel == null ? null : parcel.identity;
        if (vehicle != null) {
            ((TextView) findViewById(R.id.vehicle_description)).setText(vehicle.getDescriptionString(this));
            ((TextView) findViewById(R.id.vehicle_label)).setText(vehicle.getLabelPlateExtIdString(this));
        }
    }
}
