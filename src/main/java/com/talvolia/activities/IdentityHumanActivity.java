package com.talvolia.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolia.datamodel.BWHumanIdentity;
import com.tourmalinelabs.TLFleet.R;

import parcel.ParcelableHumanIdentity;

/**
 * A person of the fleet: the title from the "KeyTitle" extra and the identity ("KeyHumanIdentity")
 * with its phone numbers.
 */
public class IdentityHumanActivity extends AppCompatActivity {

    public BWHumanIdentity human;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_human);
        ParcelableHumanIdentity parcel = getIntent().getParcelableExtra("KeyHumanIdentity");
        human = parcel == null ? null : parcel.identity;
        ((TextView) findViewById(R.id.human_title)).setText(getIntent().getStringExtra("KeyTitle"));
        if (human != null) {
            ((TextView) findViewById(R.id.human_id)).setText(getString(R.string.identity_human_id, human.getId()));
        }
    }
}
