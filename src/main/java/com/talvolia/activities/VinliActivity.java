/*
 * Hosts a LoginFragment as the sign-in form and listens to it: a successful sign-in ends the
 * activity with RESULT_OK, and a failed one leaves the form in place.
 */
package com.talvolia.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.job.detail.LoginFragment;
import app.network.ApiError;

import com.tourmalinelabs.TLFleet.R;

/**
 * Vinli diagnostics, opened from Settings: signs in to a Vinli account to link its device, and
 * closes once it is linked.
 */
public class VinliActivity extends AppCompatActivity implements LoginFragment.LoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vinli);
        // Only on a first creation: after a recreation the fragment manager restores the
        // LoginFragment it already holds, so adding it again would stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vinli_container, new LoginFragment())
                    .commit();
        }
    }

    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(ApiError error) {
        // LoginCallbacks has shown the error; the form stays for another try.
    }
}
