package com.talvolia.activities;

import app.activity.KeyboardHost;

/**
 * TODO placeholder
 */
public class VehicleClassActivity extends KeyboardHost {
}
