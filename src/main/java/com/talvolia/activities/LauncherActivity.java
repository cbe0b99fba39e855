package com.talvolia.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tourmalinelabs.TLFleet.R;

/**
 * The launcher: the app's first screen.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }
}
