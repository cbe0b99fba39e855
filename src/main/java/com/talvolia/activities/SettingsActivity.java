/*
 * Builds and drives the settings screen. Once services are ready it fetches the client, feature
 * and device managers, then fills the header and a menu of fragment rows whose ids are MenuId
 * ordinals. Row taps come back through onMenuItemSelected, which maps the id to a screen, a dialog
 * or a diagnostics zip. Switch changes come through onMenuToggle, which hands off to
 * MonitorToggleTask or ManualDriveToggleTask; both paths can end in setMonitorMode.
 * onResumeFragments resyncs the rows and registers the lifecycle receiver that rebuilds the menu,
 * and onPause unregisters it.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;

import app.activity.DebugNoteMenuListener;
import app.activity.DiagZipCallback;
import app.activity.KeyboardHost;
import app.activity.LegacyAsyncCallback;
import app.activity.LogoutConfirmListener;
import app.io.ZipTask;
import app.job.detail.MarginFragment;
import app.job.detail.ProfileHeaderFragment;
import app.job.detail.SectionHeaderFragment;
import app.job.detail.TextRowFragment;
import app.job.detail.TitleFragment;
import app.job.detail.ToggleRowFragment;
import app.core.AppFlags;
import app.core.ClientStateListener;
import app.core.MonitorMode;
import app.util.PermissionUtils;
import app.core.RowClickListener;
import app.core.Screen;
import app.core.SessionStore;
import app.util.TaskRunner;
import app.fleet.ClientState;
import app.fleet.FeatureManager;
import app.fleet.ServiceRegistry;
import app.fleet.VinliManager;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.PageResult;
import com.talvolia.debug.loma.LomaActivity;
import com.talvolia.debug.profile.DebugInfoActivity;
import com.talvolia.workers.MonitorModeWorker;
import com.tourmalinelabs.TLFleet.R;

import util.Builders;

import java.io.File;

/**
 * Activity that presents the system settings items menu
 *
 */

public class SettingsActivity extends KeyboardHost implements RowClickListener,
        ClientStateListener {

    /**
     * Directory of diagnostic files, assigned only while rebuildMenu builds the debug section. The
     * send-diag action zips this path, and its row is added only when this directory holds files.
     */
    public File diagDir;
    /**
     * Supplies extra fields, config flags, fleet, schedule and feedback availability, and a
     * session to rebuildMenu; it is null until onServicesReady sets it.
     */
    public ClientState clientState;

    /**
     * Looked up in onServicesReady. featureManager gates the schedules row and the duty-override
     * check in onMenuToggle, and vinliManager's connectedDevice decides both the look of the Vinli
     * row and what tapping it does.
     */
    public FeatureManager featureManager;
    public VinliManager vinliManager;

    /**
     * Kept so onResumeFragments can rewrite the account name in the row's main text view.
     */
    public TextRowFragment accountMenu;

    // Settings
    public ToggleRowFragment monitorDriveItem;

    /**
     * Assigned only when rebuildMenu adds the manual row. The toggle task, its cancel listener,
     * onMenuToggle and onResumeFragments all reset its checked state, and every use here checks it
     * for null first.
     */
    public ToggleRowFragment manualDriveItem;

    /**
     * Anchor for the send-debug-note popup; null unless the debug section was built.
     */
    public TextRowFragment debugNoteMenu;

    /**
     * Broadcast state value that triggers a menu rebuild. It is also the fallback when the intent
     * has no "state" extra, so a broadcast without that extra rebuilds as well.
     */
    public static final int DEFAULT_STATE = 0;
    /**
     * Registered in onResumeFragments and unregistered in onPause, so rebuilds happen only between
     * those two calls.
     */
    public BroadcastReceiver lifecycleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            int state = intent.getIntExtra("state", DEFAULT_STATE);
            // Any other state value is ignored and the menu stays as it is.
            if(state != DEFAULT_STATE) {
                return;
            }
            // The rebuild goes through runOnUi because it replaces every fragment in the menu
            // container.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    rebuildMenu();
                }
            });

        }
    };

    /**
     * Applies a monitor state through BWApplication.changeMonitorMode, with sensing started and
     * registration not started. A progress dialog is shown first, and then passed to
     * LegacyAsyncCallback together with the state and the location flag.
     */
    public static void setMonitorMode(final SettingsActivity activity, final MonitorMode.State state) {
        // True only when location permission is not granted and MonitorMode reports that the state
        // needs location. If permission is granted, the flag is false whatever the state.
        boolean startLocation = ContextCompat.checkSelfPermission(activity, PermissionUtils.LOCATION_PERMISSION) != PackageManager.PERMISSION_GRANTED
                && MonitorMode.requiresLocation(state);
        final AlertDialog progress = AppUtils.showProgress(activity, R.string.please_wait);
        final boolean startSensing = true;
        final boolean startReg = false;
        BWApplication app = (BWApplication) activity.getApplication();
        // The handle returned by AppUtils.showProgress is handed to LegacyAsyncCallback together with the target
        // state.
        app.changeMonitorMode(state, startSensing, startReg, new LegacyAsyncCallback(activity, progress, startLocation, state));
    }

    /**
     * Runs once the service registry is available. It sets the current screen, fetches three
     * services by numeric id, and replaces the toolbar with the settings title. Then it builds the
     * menu and the header. rebuildMenu must come after the lookups, because it reads clientState
     * and featureManager, and vinliManager when the Vinli setting is on.
     */
    @Override
    public void onServicesReady(ServiceRegistry services) {

       currentScreen = Screen.SETTINGS;

        vinliManager = (VinliManager) services.getService(28);
        clientState = (ClientState) services.getService(23);
        featureManager = (FeatureManager) services.getService(2);

        // Clearing first keeps a repeated call from stacking a second title fragment.
        toolbarContainer.removeAllViews();

        setToolbarFragment(TitleFragment.newInstance(getResources().getString(R.string.settings)));

        rebuildMenu();
        showHeaderFragments();
    }

    /**
     * Builds the monitor row's label from the monitor-drives string. When MonitorModeWorker
     * reports a positive until-time, it appends a space and the drive-monitoring-until string,
     * filled with that time formatted as date and time with an abbreviated month and no year. An
     * until-time of 0 or less yields the bare label.
     */
    public final String getMonitorDrivesLabel() {
        final Context c = getApplicationContext();
        long monitorModeUntil = MonitorModeWorker.getMonitorUntil(c);
        String untilLabel = "";
        if(monitorModeUntil > 0) {
            String displayTime = DateUtils.formatDateTime(c, monitorModeUntil,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
            untilLabel = Builders.stringBuilder(" ").append(
                    getResources().getString(R.string.drive_monitoring_until, displayTime)
            ).toString();
        }
        return getResources().getString(R.string.monitor_drives) + untilLabel;
    }

    /**
     * Clears the header container, then adds a margin and the profile header. It is called from
     * onServicesReady and again after each successful feature refresh, so clearing first keeps the
     * header from growing on every refresh.
     */
    public final void showHeaderFragments() {
        headerContainer.removeAllViews();
        Fragment profileFragment;

        // Margin
        Fragment divider = new MarginFragment();
        addFragment(headerContainer.getId(), divider, null);

        // Header
        profileFragment = new ProfileHeaderFragment();
        addFragment(headerContainer.getId(), profileFragment, null);
    }

    /**
     * Row identifiers. Rows are created with ordinal() as their id, and onMenuItemSelected turns
     * the id back with values()[id]. Both directions therefore rely on this declaration order, and
     * an id outside 0 to 16 would throw.
     */
    public enum MenuId {
        MENU_ACCOUNT,
        MENU_EXTRA_INFO,
        MENU_LOGOUT,
        MENU_PROFILE,
        MENU_FLEETS,
        MENU_SCHEDULES,
        MENU_VEHICLE_CLASS,
        MENU_MONITOR_DRIVE,
        MENU_MANUAL_DRIVE,
        MENU_FEEDBACK,
        MENU_LEGAL,
        MENU_ADD_VEHICLE,
        MENU_VINLI,
        MENU_DEBUG_INFO,
        MENU_DEBUG_LOCATIONS,
        MENU_DEBUG_SEND_LOG,
        MENU_DEBUG_SEND_DIAG,
    }

    /**
     * Rebuilds the whole menu in display order: the account section, optional extra info and
     * logout, a preferences section unless hidden, the other section, an optional debug section,
     * and a blank trailing header. Each row's visibility is recomputed from the session, client
     * config, feature flags and app settings, so calling this again reflects any change in those.
     */
    public final void rebuildMenu() {
        // Clearing first keeps a rebuild triggered by the lifecycle receiver from appending a
        // second copy of every row.
        menuContainer.removeAllViews();

        Fragment item;
        TextRowFragment row;
        Fragment margin;

        final Context c = getApplicationContext();
        SessionStore session = SessionStore.getInstance(c);

        // Account menu
        item = SectionHeaderFragment.newInstance(
                getResources().getString(R.string.account));

        addFragment(menuContainer.getId(), item, null);

        // The account row is built directly rather than through SettingsHelper, so the field keeps
        // the fragment for later text updates.
        accountMenu = TextRowFragment.newInstance(MenuId.MENU_ACCOUNT.ordinal(),
                SessionStore.getInstance(this).getAccountName(), true);
        item = accountMenu;

        // Account Menu item
        addMenuItem(item);

        // Vertical margin
        margin = new MarginFragment();
        addFragment(menuContainer.getId(), margin, null);

        // Extra info
        PageResult results = this.clientState.getExtraFields();
        // Shown only when the client has at least one extra field; a null result or an empty list
        // hides the row.
        if (results != null && !results.getResults().isEmpty()) {
            row = SettingsHelper.textRow(
                    this, R.string.extra_info, MenuId.MENU_EXTRA_INFO.ordinal(), true);

            // Extra info item
            item = SettingsHelper.addRow(menuContainer, this, row, null);

            addFragment(menuContainer.getId(), item, null);

        }
        // Logout
        boolean showLogout = false;
        BWClientConfig clientConfig = this.clientState.getConfig();

        // Without a client config, logout stays available; with one, the config decides.
        if (clientConfig == null) {
            showLogout = true;
        } else {
            showLogout = clientConfig.showLogout();
        }
        if (showLogout)
        {
            row = SettingsHelper.textRow(
                    this, R.string.logout, MenuId.MENU_LOGOUT.ordinal(), false);

            // Logout item
            item = SettingsHelper.addRow(menuContainer, this, row, null);

            addFragment(menuContainer.getId(), item, null);
        }

        // Preferences
        if (!AppFlags.hidePreferences(c)) {
            // The preferences section is skipped entirely when AppFlags hides preferences, and the
            // monitor and manual rows exist only inside it.
            item = SectionHeaderFragment.newInstance(
                    getResources().getString(R.string.preferences));

            addFragment(menuContainer.getId(), item, null);

            // Profile item
            row = SettingsHelper.textRow(
                    this, R.string.Profile, MenuId.MENU_PROFILE.ordinal(), true);

            item = SettingsHelper.addRow(menuContainer, this, row, null);

            addFragment(menuContainer.getId(), item, null);

            // Fleets item
            if( AppUtils.getBooleanSetting(c, "teams.enable", true)
                    && ( clientState.hasFleets() || getFeatureManager().isFleetsEnabled())
            ) {
                // The fleets row needs the teams.enable setting (default true) and either existing
                // fleets or the fleets feature enabled.
                row = SettingsHelper.textRow(
                        this, R.string.fleets, MenuId.MENU_FLEETS.ordinal(), true);

                item = SettingsHelper.addRow(menuContainer, this, row, null);

                addFragment(menuContainer.getId(), item, null);
            }

            // Schedules item
            if(featureManager.isSchedulesEnabled()) {
                // The schedules row needs both the schedules feature and at least one schedule.
                if (clientState.hasSchedules()) {
                    row = SettingsHelper.textRow(
                            this, R.string.Schedules, MenuId.MENU_SCHEDULES.ordinal(), true);

                    item = SettingsHelper.addRow(menuContainer, this, row, null);

                    addFragment(menuContainer.getId(), item, null);
                }
            }

            // Vehicle class
            if(!session.isManagedAccount()) {
                // Managed accounts get no vehicle class, monitor or manual row.
                row = SettingsHelper.textRow(
                        this, R.string.Vehicle_class, MenuId.MENU_VEHICLE_CLASS.ordinal(), true);

                item = SettingsHelper.addRow(menuContainer, this, row, null);

                addFragment(menuContainer.getId(), item, null);
            }

            // Monitor mode
            boolean showMonitoringsettings = false;
            clientConfig = this.clientState.getConfig();

            // Unlike logout, a missing config hides the monitor row.
            if (clientConfig == null) {
                showMonitoringsettings = false;
            } else {
                showMonitoringsettings = clientConfig.showTripRecordingSettings();
            }
            if (showMonitoringsettings && !session.isManagedAccount())
            {
                // The switch starts checked when the stored state counts as monitoring, and its
                // label may carry the until-time.
                boolean monitoringEnabled = MonitorMode.isMonitoring(MonitorMode.getState(c));
                monitorDriveItem = ToggleRowFragment.newInstance(
                        MenuId.MENU_MONITOR_DRIVE.ordinal(),
                        getMonitorDrivesLabel(),
                        monitoringEnabled
                );
                // Monitor mode item
                addMenuItem(monitorDriveItem);

                margin = new MarginFragment();
                addFragment(menuContainer.getId(), margin, null);
            }

            // Manual mode
            if (AppUtils.getBooleanSetting(c, "manual.mode.switch.enable", false) && !session.isManagedAccount()) {
                // This row is behind the manual.mode.switch.enable setting, off by default, and
                // starts checked when the stored state is manual.
                boolean manualEnabled = MonitorMode.isManual(MonitorMode.getState(c));
                manualDriveItem = ToggleRowFragment.newInstance(
                        MenuId.MENU_MANUAL_DRIVE.ordinal(),
                        getResources().getString(R.string.manual_drive_detection),
                        manualEnabled);

                // Manual mode item
                addMenuItem(manualDriveItem);

                margin = new MarginFragment();
                addFragment(menuContainer.getId(), margin, null);
            }
        }

        // Other
        item = SectionHeaderFragment.newInstance(
                getResources().getString(R.string.other));

        addFragment(menuContainer.getId(), item, null);

        // Feedback
        if(clientState.hasFeedbackEmail() || clientState.hasFeedbackPhone() || clientState.hasFeedbackForm()) {
            row = SettingsHelper.textRow(
                    this, R.string.feedback, MenuId.MENU_FEEDBACK.ordinal(), true);

            item = SettingsHelper.addRow(menuContainer, this, row, null);

            addFragment(menuContainer.getId(), item, null);
        }

        // Legal
        row = SettingsHelper.textRow(
                this, R.string.legal, MenuId.MENU_LEGAL.ordinal(), true);
        item = SettingsHelper.addRow(menuContainer, this, row, null);
        addFragment(menuContainer.getId(), item, null);

        // Vininfo
        boolean showVinScanner = false;
        clientConfig = this.clientState.getConfig();

        // The add-vehicle row likewise requires a config that enables VIN scanning.
        if (clientConfig == null) {
            showVinScanner = false;
        } else {
            showVinScanner = clientConfig.showVinScan();
        }
        if (showVinScanner && !clientState.session.isManagedAccount())
        {
            row = SettingsHelper.textRow(
                    this, R.string.Add_vehicle, MenuId.MENU_ADD_VEHICLE.ordinal(), true);
            // Add vehicle item
            item = SettingsHelper.addRow(menuContainer, this, row, null);
            addFragment(menuContainer.getId(), item, null);
        }

        // The Vinli row is limited to owners with vinli.enable set, which is off by default.
        if (AppUtils.getBooleanSetting(c, "vinli.enable", false)
                && session.isOwner()) {

            // With no connected device this is a plain row whose tap opens the Vinli screen. With
            // a connected device the row carries a green bullet drawable, and tapping it shows an
            // already-connected message instead.
            if (vinliManager.connectedDevice == null) {
                // Vinli diagnostics item
                row = SettingsHelper.textRow(
                        this, R.string.vinli_diagnostics, MenuId.MENU_VINLI.ordinal(), true);
            } else {
                row = TextRowFragment.newInstanceWithArgs(
                        (MenuId.MENU_VINLI.ordinal()),
                        getResources().getString(
                                R.string.vinli_diagnostics), false,
                        R.color.black, false, "", R.drawable.bullet_green,
                        R.dimen.view_size_10_dip, R.dimen.view_size_10_dip,
                        "", 0, false, false);
            }
            item = SettingsHelper.addRow(menuContainer, this, row, null);
            addFragment(menuContainer.getId(), item, null);
        }

        // Debug
        if(AppFlags.isDebugBuild(c) || getDebugConfig().debugEnabled ) {
            // The debug section appears in debug builds, or when the debug config enables it.
            item = SectionHeaderFragment.newInstance(
                    getResources().getString(R.string.Debug));

            addFragment(menuContainer.getId(), item, null);

            // Debug info item
            row = SettingsHelper.textRow(
                    this, R.string.Debug_info, MenuId.MENU_DEBUG_INFO.ordinal(), true);

            item = SettingsHelper.addRow(menuContainer, this, row, null);

            addFragment(menuContainer.getId(), item, null);

            // Locations log
            row = SettingsHelper.textRow(
                    this, R.string.locations, MenuId.MENU_DEBUG_LOCATIONS.ordinal(), true);

            item = SettingsHelper.addRow(menuContainer, this, row, null);

            addFragment(menuContainer.getId(), item, null);

            //  send debug info
            row = SettingsHelper.textRow(this,
                    R.string.Send_debug_note,
                    MenuId.MENU_DEBUG_SEND_LOG.ordinal(), true);

            // Send note item
            debugNoteMenu = row;
            // Added through addMenuItem, and saved in debugNoteMenu so the popup can anchor to its
            // view.
            addMenuItem(row);

            margin = new MarginFragment();
            addFragment(menuContainer.getId(), margin, null);

            // send diag files
            diagDir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/diag");
            if (diagDir.exists() && diagDir.isDirectory()) {
                // The row label shows the file count; for example, three files give the send-diag
                // text followed by " (3)". An empty directory adds no row.
                int count = diagDir.listFiles().length;
                if (count > 0) {
                    row = TextRowFragment.newInstance(
                            MenuId.MENU_DEBUG_SEND_DIAG.ordinal(),
                            getResources().getString(R.string.send_diag)
                                    + " (" + count + ")", true);
                    item = SettingsHelper.addRow(menuContainer, this, row, null);

                    // Send diag zip
                    addFragment(menuContainer.getId(), item, null);
                }
            }
        }

        // Empty space at the bottom
        item = SectionHeaderFragment.newInstance("");

        addFragment(menuContainer.getId(), item, null);
    }

    /**
     * Handles switch flips for the monitor and manual rows. When duty overrides are not allowed
     * and schedules are enabled, it shows a message and sets the tapped switch back to
     * !toggleState, since the switch has already moved. Otherwise it posts the matching toggle
     * task, which decides whether to apply, confirm or revert.
     */
    @Override
    public void onMenuToggle(int rowId, boolean toggleState) {
        if(!getDutySettings().isOverrideAllowed() && getFeatureManager().isSchedulesEnabled()) {
            AppUtils.showMessage(this,
                    "",
                    getResources().getString(R.string.drive_monitoring_duty_is_schedule_driven),
                    getResources().getString(R.string.ok),
                    null);
            if (rowId == MenuId.MENU_MONITOR_DRIVE.ordinal() && monitorDriveItem != null) {
                monitorDriveItem.setChecked(!toggleState);
            }
            if (rowId == MenuId.MENU_MANUAL_DRIVE.ordinal() && manualDriveItem != null) {
                manualDriveItem.setChecked(!toggleState);
            }
            return;
        }
        // Other row ids do nothing here; the switch rows are the only ones this method acts on.
        if (rowId == MenuId.MENU_MONITOR_DRIVE.ordinal()) {
            runOnUi(new MonitorToggleTask(this, toggleState));
        }
        else if (rowId == MenuId.MENU_MANUAL_DRIVE.ordinal()) {
            runOnUi(new ManualDriveToggleTask(this, toggleState));
        }
    }

    @Override
    public void onDataRefresh() {
        
    }

    @Override
    public void onDataError() {
        
    }

    /**
     * Maps a row id back to a MenuId and acts on it. Most rows open an activity with a slide-in
     * transition, and logout asks for confirmation. The Vinli row opens a screen or shows a notice
     * depending on the connection, and the two send rows open a popup or zip the diagnostics.
     */
    @Override
    public void onMenuItemSelected(int menuId) {
        final Resources resources = getResources();

        Intent i;
        switch (MenuId.values()[menuId]) {
            case MENU_ACCOUNT:
                i = new Intent(this, UserAccountActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_EXTRA_INFO:
                i = new Intent(this, IdentityExtraFieldsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_PROFILE:
                i = new Intent(this, ProfileActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_VEHICLE_CLASS:
                i = new Intent(this, VehicleClassActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_FLEETS:
                i = new Intent(this, FleetsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_FEEDBACK:
                i = new Intent(this, FeedbackActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_LEGAL:
                i = new Intent(this, LegalActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            // The switch rows are handled by onMenuToggle, so a tap on them does nothing here.
            case MENU_MANUAL_DRIVE:
                break;

            case MENU_MONITOR_DRIVE:
                break;

            // Only a confirm listener is given; the decline side receives null.
            case MENU_LOGOUT:
                AppUtils.showConfirm(SettingsActivity.this,
                        resources.getString(R.string.logout),
                        resources.getString(R.string.do_you_want_to_logout),
                        new LogoutConfirmListener(SettingsActivity.this),
                        null);
                break;

            case MENU_DEBUG_INFO:
                i = new Intent(this, DebugInfoActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;
            case MENU_DEBUG_LOCATIONS:
                i = new Intent(this, LomaActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;
            case MENU_SCHEDULES:
                i = new Intent(this, SchedulesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_ADD_VEHICLE:
                i = new Intent (this, AddVehicleActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                break;

            case MENU_VINLI:
                if (vinliManager.connectedDevice == null) {
                    i = new Intent (this, VinliActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_slide_in,
                            R.anim.left_slide_out);
                } else {
                    AppUtils.showMessage(this,
                            getResources().getString(R.string.vinli_diagnostics),
                            getResources().getString(R.string.vinli_already_connected),
                            getResources().getString(R.string.ok),
                            null);
                }
                break;

            case MENU_DEBUG_SEND_LOG:
                // Both the fragment and its view can be missing, for example when the fragment has
                // no view yet, and either case quietly does nothing.
                if(null == debugNoteMenu) {
                    break;
                }
                View anchor = debugNoteMenu.getView();
                if(null == anchor) {
                    break;
                }
                // The popup is anchored to the debug-note row, and its item clicks go to
                // DebugNoteMenuListener.
                PopupMenu popup = new PopupMenu(this, anchor);
                popup.setOnMenuItemClickListener(
                        new DebugNoteMenuListener(this));
                popup.inflate(R.menu.menu_send_debug_note);
                popup.show();
                break;
            case MENU_DEBUG_SEND_DIAG:

                // Diagnostic zipping: make sure a cache subfolder exists, remove any older
                // diag.zip, show progress, then zip diagDir on TaskRunner, with DiagZipCallback
                // run through the main looper.
                final Context context = getApplicationContext();

                // create folder
                File directory = new File(context.getCacheDir(), "diagnostics/");
                // If the folder cannot be created, a centred error toast is shown and nothing is
                // zipped.
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        Toast toast = Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, -100);
                        toast.show();
                        break;
                    }
                }

                // remove any previous zip
                File zipFile = new File(directory, "diag.zip");
                // Removing an earlier archive means the result file comes from this run only.
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                showProgress();

                // diagDir comes from the last rebuildMenu; this row exists only when that
                // directory had files.
                ZipTask zipDiag =
                        new ZipTask(diagDir.getAbsolutePath(),
                                zipFile.getAbsolutePath(),
                                Looper.getMainLooper(),
                                new DiagZipCallback(SettingsActivity.this, context, zipFile)
                        );
                TaskRunner.execute(zipDiag);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters the lifecycle receiver registered in onResumeFragments, so broadcasts stop
     * rebuilding the menu while paused.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lifecycleReceiver);
        super.onPause();
    }

    /**
     * Refreshes the rows whose data may have changed while away, re-registers the lifecycle
     * receiver, and refreshes features. On success the header is rebuilt through runOnUi, and
     * failures are ignored.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Update account row
        if(null != accountMenu) {
            // Writes the current account name straight into the row's main text view.
            String acct = SessionStore.getInstance(this).getAccountName();
            View item = accountMenu.getView();
            TextView textView = item.findViewById(R.id.text_row_text_main);
            textView.setText(acct);
        }
        // Update monitor row
        if(null != monitorDriveItem) {
            // Both switches are resynced from the stored monitor state, and the monitor label is
            // rebuilt so its until-time is current.
            final boolean monitoringEnabled = MonitorMode.isMonitoring(MonitorMode.getState(this));
            monitorDriveItem.setChecked(monitoringEnabled);
            monitorDriveItem.label.setText(getMonitorDrivesLabel());
        }
        // Update switch monitor row
        if(null != manualDriveItem) {
            final boolean manualEnabled = MonitorMode.isManual(MonitorMode.getState(this));
            manualDriveItem.setChecked(manualEnabled);
        }

        // The action string must match the sender's exactly for rebuilds to arrive.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(lifecycleReceiver, new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE"));

        getFeatureManager().refresh(new FeatureManager.Callback() {
            @Override
            public void onSuccess() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showHeaderFragments();
                    }
                });
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
