/*
 * Fills three text views from the Intent. The title is set directly, and the phone numbers are
 * joined one per line. The name is loaded asynchronously through FleetDataManager, using the
 * identity's id and private keys. Without a parcel only the title is set, and a load error leaves
 * the name view unchanged.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.fleet.FleetDataManager;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.datamodel.BWPhone;
import com.tourmalinelabs.TLFleet.R;

import parcel.ParcelableHumanIdentity;

/**
 * A person of the fleet: the title from the "KeyTitle" extra and the identity ("KeyHumanIdentity")
 * with its phone numbers and its name from its personal info.
 */
public class IdentityHumanActivity extends AppCompatActivity {

    public BWHumanIdentity human;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_human);
        ParcelableHumanIdentity parcel = getIntent().getParcelableExtra("KeyHumanIdentity");
        // A missing parcel yields null, which skips everything after the title.
        human = parcel == null ? null : parcel.identity;
        ((TextView) findViewById(R.id.human_title)).setText(getIntent().getStringExtra("KeyTitle"));
        if (human != null) {
            StringBuilder phones = new StringBuilder();
            for (BWPhone phone : human.getPhones()) {
                // A newline goes before every number except the first, so two numbers give two
                // lines with no trailing break.
                phones.append(phones.length() == 0 ? "" : "\n").append(phone.getPhone());
            }
            ((TextView) findViewById(R.id.human_phones)).setText(phones);
            new FleetDataManager(this).loadPersonalInfo(human.getId(), human.getPrivateKeys(),
                    new FleetDataManager.PersonalInfoCallback() {
                        @Override
                        public void onPersonalInfoLoaded(BWPersonalInfo info) {
                            // The callback may run off the main thread, so the text is set through
                            // runOnUiThread.
                            runOnUiThread(() -> ((TextView) findViewById(R.id.human_name))
                                    .setText(info.getNameString(IdentityHumanActivity.this)));
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
        }
    }
}
