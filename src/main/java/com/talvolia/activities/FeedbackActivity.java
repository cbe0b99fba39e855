/*
 * Builds a menu screen whose rows are chosen by the account's capabilities and a deployment
 * setting, then acts on a tapped row by sending an email, sharing a store link, or opening the
 * store page. onServicesReady must run first, because it fills the header and rows and sets
 * config, which the share and rate rows and actions read. Each row's id is a MenuAction ordinal,
 * which onMenuItemSelected turns back into the enum.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.net.Uri;

import app.util.AppUtils;

import app.activity.FeedbackDialogListener;
import app.activity.KeyboardHost;
import app.fleet.AccountManager;
import app.fleet.AppConfig;
import app.fleet.ServiceRegistry;
import app.job.detail.DividerFragment;
import app.job.detail.HeaderFragment;
import app.job.detail.SpacerFragment;
import app.job.detail.TextRowFragment;
import app.core.RowClickListener;

import com.tourmalinelabs.TLFleet.R;

public class FeedbackActivity extends KeyboardHost implements RowClickListener {

    public AppConfig config;

    @Override
    public void onServicesReady(ServiceRegistry container) {
        // config must be set before the share and rate rows are built, since their labels append
        // config.appName.
        config = (AppConfig) getServices().getService(29);

        AccountManager sessionManager = getAccountManager();

        // Both layouts are cleared first, so a repeated onServicesReady call rebuilds the screen
        // rather than adding duplicate rows.
        headerLayout.removeAllViews();

        HeaderFragment header =
                HeaderFragment.newInstance(getResources().getString(R.string.feedback),
                        true);
        setHeader(header);

        rowsLayout.removeAllViews();

        SpacerFragment top = SpacerFragment.newInstance(false);
        addFragment(rowsLayout.getId(), top, null);

        // A divider follows the feedback row and the share row but not the rate row, since rate is
        // always the last row when it is shown.
        if (sessionManager.canSendFeedback()) {
            TextRowFragment feedback =
                    TextRowFragment.newInstance(MenuAction.feedback.ordinal(),
                            getResources().getString(R.string.send_feedback), true);
            addFragment(rowsLayout.getId(), feedback, null);

            DividerFragment divider = new DividerFragment();
            addFragment(rowsLayout.getId(), divider, null);
        }

        // Share and rate rows appear only when "public.deployment.enable" is true (the default)
        // and the account allows each one.
        if (AppUtils.getBooleanSetting(getApplicationContext(), "public.deployment.enable", true)) {

            if (sessionManager.canShare()) {
                TextRowFragment share = TextRowFragment.newInstance(MenuAction.share.ordinal(),
                        getResources().getString(R.string.share) + " " + config.appName, true);
                addFragment(rowsLayout.getId(), share, null);

                DividerFragment divider = new DividerFragment();
                addFragment(rowsLayout.getId(), divider, null);
            }

            if (sessionManager.canRate()) {
                TextRowFragment rate = TextRowFragment.newInstance(MenuAction.rate.ordinal(),
                        getResources().getString(R.string.rate) + " " + config.appName, true);
                addFragment(rowsLayout.getId(), rate, null);
            }
        }
    }

    @Override
    public void onMenuItemSelected(int id) {
        // The id is the ordinal passed to TextRowFragment above, so both sides stay in step as
        // long as they use the same enum; an id outside the enum's range would throw.
        MenuAction action = MenuAction.values()[id];
        switch (action) {
            case feedback: {
                String feedbackEmail = getAccountManager().getFeedbackEmail();

                // With no feedback address, the app does not open an email chooser and instead
                // shows a dialog pointing the user to their manager.
                if (feedbackEmail != null && !feedbackEmail.isEmpty()) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback));

                    // This MIME type asks the chooser for apps that handle email messages.
                    i.setType("message/rfc822");
                    startActivity(Intent.createChooser(i, getResources()
                            .getString(R.string.choose_application)));
                } else {
                    String title = getResources().getString(R.string.send_feedback);
                    String message = getResources().getString(R.string.contact_manager);
                    FeedbackDialogListener listener = new FeedbackDialogListener(this);
                    String button = getResources().getString(R.string.ok);
                    AppUtils.showMessage(this, title, message, button, listener);
                }
                break;
            }
            case share: {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, config.appName);

                // The shared text is the download_from_here string, a blank line, and the Play
                // Store web URL built from this app's package name.
                String text = getResources().getString(R.string.download_from_here) + "\n\n" +
                        "https://play.google.com/store/apps/details?id=" + getPackageName();

                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sharingIntent,
                        getResources().getString(R.string.choose_application)));
                break;
            }
            case rate: {
                Uri uri =
                        Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                    overridePendingTransition(R.anim.bottom_slide_in,
                            R.anim.stay);
                    // Launch GooglePlay app on the page of this app.
                } catch (Exception e) {
                    // GooglePlay app doesn't exist, launch browser.
                    AppUtils.openLink(this,
                            Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" +
                                            getPackageName()));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onHeaderBack() {
        // The slide animation is applied after leaving, so the screen exits to the right.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in,
                R.anim.right_slide_out);
    }

    @Override
    public void onHeaderAction() {
        return;
    }

    public enum MenuAction {
        feedback, share, rate, diag
    }
}
