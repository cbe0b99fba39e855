package com.talvolia.activities;

import app.activity.KeyboardHost;

/**
 * TODO placeholder
 */
public class ProfileActivity extends KeyboardHost {
}
