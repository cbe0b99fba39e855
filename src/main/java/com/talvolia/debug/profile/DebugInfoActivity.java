/*
 * Builds a read-only debug profile screen and handles taps on its action rows. When the service
 * snapshot arrives, onServicesReady clears both containers and appends rows in order: section
 * headers, text rows with values read from the session store, settings, config, build constants
 * and the device, and action rows that carry numeric ids. Each tap on an action row reaches
 * onMenuItemSelected with that id. The id then opens a token dialog, sends a local broadcast,
 * clears the session token or throws. The token row is kept in a field, and its text comes from
 * getTokenSummary.
 */
package com.talvolia.debug.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.AppUtils;

import app.fleet.AppConfig;
import app.fleet.ServiceRegistry;
import app.activity.KeyboardHost;
import app.core.debug.items.DebugItem;
import app.core.debug.items.TokenDialogShowListener;
import app.core.helpers.DebugSettings;
import app.core.MonitorMode;
import app.core.RowClickListener;
import app.core.SessionStore;
import app.core.views.ItemRow;
import app.job.detail.HeaderFragment;
import app.job.detail.SectionHeaderFragment;

import com.mivaren.apis.TLKit;
import com.tourmalinelabs.TLFleet.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Debug profile screen: a list of sectioned rows built from a snapshot. Clicks on action rows
 * arrive in onMenuItemSelected, keyed by the id given to newActionItem.
 */
public class DebugInfoActivity extends KeyboardHost implements RowClickListener {
    /**
     * Rebuilds the entire list on each call. Rows appear in the order of the addRow calls, so
     * moving a block here moves it on screen.
     */
    @Override
    public void onServicesReady(final ServiceRegistry snapshot) {
        final Context context = getApplicationContext();
        // The snapshot's service is cast to AppConfig. Its hosts fields fill the two host rows in
        // the APP section.
        final AppConfig appConfig = (AppConfig) snapshot.getService(13);

        // Clearing both containers first keeps a second call from appending a duplicate header or
        // a duplicate list.
        headerContainer.removeAllViews();
        HeaderFragment toolbarItem = HeaderFragment.newInstance("Profile", true);
        setHeader(toolbarItem);

        listContainer.removeAllViews();
        final SessionStore sessionStore = SessionStore.getInstance(context);

        SectionHeaderFragment header = SectionHeaderFragment.newInstance("USER");
        addRow(listContainer.getId(), header, null);

        // An ItemRow is added after almost every header and entry, so the same item-then-row pair
        // repeats throughout.
        ItemRow row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        String firstName;
        // Each name field is read inside its own lock on the shared SessionStore instance.
        synchronized (sessionStore) {
            firstName = sessionStore.firstName;
        }
        String lastName;
        synchronized (sessionStore) {
            lastName = sessionStore.lastName;
        }
        // A null name is concatenated as the text "null" rather than skipped.
        DebugItem item = DebugItem.newTextItem("FullName: " + firstName + " " + lastName, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("UserName: " + sessionStore.getUserName(), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("ConsumerId: " + sessionStore.getConsumerId(), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // Action id 6 is matched in onMenuItemSelected, where it clears the session token.
        DebugItem selectableItem = DebugItem.newActionItem(6, "Remove Token", 13, R.drawable.disclosure_2x);
        addRow(listContainer.getId(), selectableItem, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        header = SectionHeaderFragment.newInstance("GIT");
        addRow(listContainer.getId(), header, null);

        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // Unlike the other rows, this one is stored in the public tokenItem field. Its label is
        // the masked token text from getTokenSummary, taken at build time.
        tokenItem = DebugItem.newActionItem(DebugInfoEditActionId, getTokenSummary(), 13, R.drawable.ic_edit_32_black);
        addRow(listContainer.getId(), tokenItem, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("Branch: release/Android-TLFleet-prod-17.0.21070500.291", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("BranchHash: 4f1d619a0", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("User: builder@mail.example", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        header = SectionHeaderFragment.newInstance("APP");
        addRow(listContainer.getId(), header, null);

        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // The service state's startTime is passed to Date as milliseconds since the epoch. It is
        // formatted with the shared static dateFormat.
        item = DebugItem.newTextItem("RunningSince: " + dateFormat.format(new Date(getServiceState().startTime)), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("Host US: " + appConfig.hosts.usHost, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("Host Personal: " + appConfig.hosts.personalHost, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("BackendTarget: " + DebugSettings.getBackendTarget(context), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("ThemeEnable: " + DebugSettings.isThemeEnabled(context), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // If the setting is absent, it reads as false.
        item = DebugItem.newTextItem("VinliEnable: " + AppUtils.getBooleanSetting(context, "vinli.enable", false), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        String scoreType = AppUtils.getStringSetting(context, "score.type");
        // A null or empty score.type setting shows the fixed fallback name instead of a blank
        // value.
        item = DebugItem.newTextItem("ScoreType: " + (scoreType == null || scoreType.length() == 0 ? "mivaren" : scoreType), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // Unlike the flag above, this one reads as true when absent.
        item = DebugItem.newTextItem("TeamsEnable: " + AppUtils.getBooleanSetting(context, "teams.enable", true), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("DebugEnable: " + DebugSettings.isDebugEnabled(context), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("Monitoring: " + MonitorMode.isMonitoring(MonitorMode.getState(context)), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // Shows how many active manual trips the SDK's activity manager reports, not their
        // details.
        item = DebugItem.newTextItem("Active monitoring: " + TLKit.ActivityManager().ActiveManualTrips().size(), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        header = SectionHeaderFragment.newInstance("BUILD");
        addRow(listContainer.getId(), header, null);

        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("AppName: " + getResources().getString(R.string.app_name), 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("AppId: com.tourmalinelabs.TLFleet", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("AppVersion: 17.0.21070500.291.291", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("SdkVersion: 17.0.21070500", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("Flavor: tlappProd", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("BuildType: release", 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // Device UUID derived from ANDROID_ID
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Stays empty if UTF-8 encoding throws, so the UUID row then shows only its label.
        String deviceUuid = "";
        try {
            // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID, so the same ANDROID_ID
            // always gives the same UUID, here upper-cased.
            deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString().toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.toString();
        }

        header = SectionHeaderFragment.newInstance("DEVICE");
        addRow(listContainer.getId(), header, null);

        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("UUID: " + deviceUuid, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("Manufacturer: " + Build.MANUFACTURER, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("Model: " + Build.MODEL, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("AndroidRelease: " + Build.VERSION.RELEASE, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        item = DebugItem.newTextItem("AndroidSDK: " + Build.VERSION.SDK_INT, 13);
        addRow(listContainer.getId(), item, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        header = SectionHeaderFragment.newInstance("MOBELISK");
        addRow(listContainer.getId(), header, null);

        // Ids 3 and 4 send the LED-on and LED-off local broadcasts in onMenuItemSelected.
        selectableItem = DebugItem.newActionItem(3, "LED ON!", 13, R.drawable.disclosure_2x);
        addRow(listContainer.getId(), selectableItem, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        selectableItem = DebugItem.newActionItem(4, "LED OFF!", 13, R.drawable.disclosure_2x);
        addRow(listContainer.getId(), selectableItem, null);

        header = SectionHeaderFragment.newInstance("CRASH");
        addRow(listContainer.getId(), header, null);

        // Id 5 makes onMenuItemSelected throw a RuntimeException.
        selectableItem = DebugItem.newActionItem(5, "SIMULATE A CRASH", 13, R.drawable.disclosure_2x);
        addRow(listContainer.getId(), selectableItem, null);
        row = new ItemRow();
        addRow(listContainer.getId(), row, null);

        // A header with an empty title closes the list after the last section.
        header = SectionHeaderFragment.newInstance("");
        addRow(listContainer.getId(), header, null);
    }

    @Override
    public void onHeaderBack() {
        // The transition override comes after onBackPressed so that it applies to the closing
        // activity's animation.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Masks the stored token for display. Null or any token shorter than 16 characters gives the
     * placeholder text. Otherwise the first 8 and last 8 characters are kept around " ... ". For a
     * 20-character token, indices 0–7 and 12–19 are shown. For exactly 16 characters, both halves
     * together make up the whole token.
     */
    public final String getTokenSummary() {
        String token = DebugSettings.getGithubToken(this);
        if (token == null || token.length() < 16)
            return "Token: (empty/invalid)";
        return "Token: " + token.substring(0, 8) + " ... " + token.substring(token.length() - 8);
    }

    /**
     * Set when the list is built. It is null before onServicesReady first runs.
     */
    public DebugItem tokenItem;

    /**
     * These actions are sent through LocalBroadcastManager, so only receivers registered with it
     * in this app process receive them.
     */
    private static final String ACTION_LED_ON = "com.talvolia.broadcast.MOBELISK_LED_ON";
    private static final String ACTION_LED_OFF = "com.talvolia.broadcast.MOBELISK_LED_OFF";

    /**
     * Action id for the token row's edit icon. It must stay distinct from ids 3–6 used by the
     * other action rows.
     */
    private static final int DebugInfoEditActionId = 1;

    @Override
    public void onMenuItemSelected(int actionId) {

        // Any id not listed here is ignored.
        switch (actionId) {
            case DebugInfoEditActionId:
                // Inflated with a null parent because the dialog, not a view hierarchy, hosts the
                // layout.
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_fragment_enter_github_token, null);
                EditText editText = dialogView.findViewById(R.id.edit_text_github_token);

                // The title comes from the Github string resource. Both trailing arguments are
                // passed as null.
                AlertDialog dialog = AppUtils.buildViewDialog(this, dialogView, getResources().getString(R.string.Github), null, null);

                // The show listener is attached before show() so that it runs when the dialog
                // first appears. It gets the dialog and its EditText.
                dialog.setOnShowListener(new TokenDialogShowListener(this, dialog, editText));
                dialog.show();
                break;
            case 3:
                LocalBroadcastManager.getInstance(DebugInfoActivity.this).sendBroadcast(new Intent(ACTION_LED_ON));
                break;
            case 4:
                LocalBroadcastManager.getInstance(DebugInfoActivity.this).sendBroadcast(new Intent(ACTION_LED_OFF));
                break;
            case 5:
                // Throws on the UI thread from inside the click callback, so the app crashes
                // unless something catches it higher up.
                throw new RuntimeException("This is a crash");
            case 6:
                // Uses the same SessionStore singleton the USER section reads. The screen is not
                // rebuilt here, so the rows keep their old text.
                SessionStore.getInstance(DebugInfoActivity.this).clearToken();
                break;
        }
    }

    /**
     * Required by the listener interface but does nothing here.
     */
    @Override
    public void onDismissed() {
    }

    /**
     * Formats the running-since time as weekday name, day, month abbreviation, four-digit year and
     * 24-hour time, in US English. SimpleDateFormat keeps mutable state, so this shared static
     * instance must not be used from several threads at once.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);


}
