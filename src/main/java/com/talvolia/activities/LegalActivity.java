/*
 * When services are ready it builds a spacer and two arrow text rows with a divider between them.
 * A row click appends a page name to the backend base URL. It hands the result to an ACTION_VIEW
 * Intent, so the system opens it in a browser.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.net.Uri;

import app.activity.KeyboardHost;
import app.core.RowClickListener;
import app.fleet.AppConfig;
import app.fleet.ServiceRegistry;
import app.job.detail.DividerFragment;
import app.job.detail.HeaderFragment;
import app.job.detail.SpacerFragment;
import app.job.detail.TextRowFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * The legal documents: the terms of use and the privacy policy, each opened from the backend
 * in the browser.
 */
public class LegalActivity extends KeyboardHost implements RowClickListener {

    /**
     * Row ids passed to TextRowFragment and handed back in onMenuItemSelected.
     */
    public static final int ROW_TERMS = 0;
    public static final int ROW_PRIVACY = 1;

    @Override
    public void onServicesReady(ServiceRegistry services) {
        setHeader(HeaderFragment.newInstance(getResources().getString(R.string.legal), true));
        rowsLayout.removeAllViews();
        addFragment(rowsLayout.getId(), SpacerFragment.newInstance(false), null);
        addFragment(rowsLayout.getId(), TextRowFragment.newInstance(ROW_TERMS,
                getResources().getString(R.string.terms_of_use), true), null);
        addFragment(rowsLayout.getId(), new DividerFragment(), null);
        addFragment(rowsLayout.getId(), TextRowFragment.newInstance(ROW_PRIVACY,
                getResources().getString(R.string.privacy_policy), true), null);
    }

    @Override
    public void onMenuItemSelected(int id) {
        // Any id other than ROW_TERMS opens the privacy page. The name is appended directly, so
        // the backend URL must already end with its path separator.
        String page = id == ROW_TERMS ? "terms" : "privacy";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.backendUrl(this) + page)));
    }

    @Override
    public void onHeaderBack() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
