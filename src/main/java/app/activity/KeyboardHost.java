/*
 * Base activity that builds the shared layout and finds its three containers. It points the alias
 * fields at them and only then calls onServicesReady, so a subclass building rows there can rely
 * on every container being set. Service lookups go through the ServiceRegistry singleton on each
 * call. A single progress dialog is kept in a field. showLoading and hideLoading, and their
 * aliases, open and close it and keep the loading flag in step.
 */
package app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import app.core.DutySettings;
import app.core.Screen;
import app.core.helpers.DebugSettings;
import app.fleet.AccountManager;
import app.fleet.FeatureManager;
import app.fleet.ServiceRegistry;

import com.talvolia.common.BWApplication;
import com.tourmalinelabs.TLFleet.R;

/**
 * A screen built from row fragments: a toolbar (header) container, a header container and the
 * rows container, filled by the subclass in onServicesReady. It also opens and hides the soft
 * keyboard and shows a progress message while it loads.
 */
public abstract class KeyboardHost extends AppCompatActivity {

    public ViewGroup toolbarContainer;
    public ViewGroup headerContainer;
    public ViewGroup menuContainer;
    /** The toolbar container, under the name the header screens use. */
    public ViewGroup headerLayout;
    /** The rows container, under the names the other screens use. */
    public ViewGroup rowsLayout;
    public ViewGroup mainLayout;
    public ViewGroup listContainer;

    public Screen currentScreen;
    /** True while the progress message shows. */
    public boolean loading = false;

    private AlertDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_host);
        toolbarContainer = findViewById(R.id.keyboard_host_toolbar);
        headerContainer = findViewById(R.id.keyboard_host_header);
        menuContainer = findViewById(R.id.keyboard_host_rows);
        // The alias fields hold the same container objects. headerLayout is toolbarContainer, and
        // rowsLayout, mainLayout and listContainer are all menuContainer, so a view added through
        // any of them lands in the rows.
        headerLayout = toolbarContainer;
        rowsLayout = menuContainer;
        mainLayout = menuContainer;
        listContainer = menuContainer;
        // Called last in onCreate, after the containers exist; a subclass's onServicesReady
        // therefore runs during onCreate, before onStart.
        onServicesReady(getServices());
    }

    /**
     * Builds the screen from the app's services.
     */
    public void onServicesReady(ServiceRegistry services) {
    }

    /**
     * Each call asks ServiceRegistry.getInstance for the registry; nothing is cached here.
     */
    public ServiceRegistry getServices() {
        return ServiceRegistry.getInstance(this);
    }

    /**
     * Casts whatever the registry holds at key 23, and the cast throws ClassCastException if that
     * is not an AccountManager. getFeatureManager does the same with key 2.
     */
    public AccountManager getAccountManager() {
        return (AccountManager) getServices().getService(23);
    }

    public FeatureManager getFeatureManager() {
        return (FeatureManager) getServices().getService(2);
    }

    /**
     * Each call builds a new DutySettings over this activity, and getDebugConfig does the same
     * with DebugSettings, so no instance is shared between calls.
     */
    public DutySettings getDutySettings() {
        return new DutySettings(this);
    }

    public DebugSettings getDebugConfig() {
        return new DebugSettings(this);
    }

    /**
     * The application, which knows when the services started.
     */
    public BWApplication getServiceState() {
        return (BWApplication) getApplication();
    }

    /**
     * commitAllowingStateLoss lets the add go ahead even after the activity saved its state, where
     * commit would throw; such a change can be lost if the activity is recreated.
     */
    public void addFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void addRow(int containerId, Fragment fragment, String tag) {
        addFragment(containerId, fragment, tag);
    }

    /**
     * Adds a row to the rows container.
     */
    public void addMenuItem(Fragment fragment) {
        // The tag is null, so rows added this way cannot be looked up by tag.
        addFragment(menuContainer.getId(), fragment, null);
    }

    /**
     * Shows the fragment in the toolbar container in place of the one there.
     */
    public void setToolbarFragment(Fragment fragment) {
        // replace removes whatever fragment the toolbar container held, so only one toolbar
        // fragment shows at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(toolbarContainer.getId(), fragment)
                .commitAllowingStateLoss();
    }

    public void setHeader(Fragment fragment) {
        setToolbarFragment(fragment);
    }

    /**
     * The header's back button.
     */
    public void onHeaderBack() {
        onBackPressed();
    }

    /**
     * The header's action button.
     */
    public void onHeaderAction() {
    }

    /**
     * The progress message was closed.
     */
    public void onDismissed() {
    }

    public void showLoading() {
        loading = true;
        // Only one dialog is kept; a second showLoading while one shows just sets the flag again.
        if (progress == null) {
            progress = AppUtils.showProgress(this, R.string.please_wait);
        }
    }

    public void hideLoading() {
        // The flag clears even when no dialog exists. onDismissed runs only when a dialog was
        // actually closed. The field is nulled so that the next showLoading opens a new dialog.
        loading = false;
        if (progress != null) {
            progress.dismiss();
            progress = null;
            onDismissed();
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    /**
     * Posts to the main thread, or runs at once when already on it, as Activity.runOnUiThread
     * does.
     */
    public void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public void openSoftKeyboard(View view) {
        // Focus comes first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
