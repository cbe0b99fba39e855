/*
 * Handles an app.deep.link URI that logs a user in by identity or logs the current user out, then
 * finishes with a success flag and message returned as the activity result. onCreate parses the
 * URI, shows a progress dialog and picks a path. Login can fall through to registration, and
 * success on either route leads to starting services. A permission chain runs from
 * checkActivityRecognition through checkLocationPermission to syncAndReportPermissions, and each
 * request result in onRequestPermissionsResult resumes the chain. The request flags and
 * missingPermissions are shared state across that chain. Every path ends in a FinishRunnable
 * posted to the UI thread.
 */
package com.talvolia.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.activity.LogoutCallback;
import app.activity.RegisterCallback;
import app.activity.StartServicesCallback;
import app.activity.SwitchAccountCallback;
import app.activity.SyncCallback;
import app.core.SessionStore;
import app.fleet.AccountManager;
import app.fleet.LoginResponseHandler;
import app.fleet.ServiceRegistry;
import app.fleet.SyncManager;
import app.network.ApiError;
import app.util.PermissionUtils;
import app.util.SaltProvider;
import app.util.TrackingUtils;

import com.talvolia.common.BWApplication;
import com.mivaren.apis.util.TLDiag;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DeepLinkActivity extends AppCompatActivity {

    private static final String LOG_TAG = "DeepLinkActivity";
    public static final int DEFAULT_CODE = 0;

    /**
     * Shown by onCreate once the link is valid, and dismissed either by FinishRunnable when the
     * activity finishes or by onDestroy, whichever runs first.
     */
    public AlertDialog loadingDialog;

    /**
     * Stays unknown when the scheme, host or path does not match, and onCreate then finishes with
     * a failure.
     */
    public LinkAction linkAction = LinkAction.unknown;
    public String loginIdentity;

    /**
     * Set once a location request has been answered or denied, so a later checkLocationPermission
     * call skips the request and goes on to syncing instead of asking again.
     */
    public boolean locationRequested;
    public boolean permissionPending;
    /**
     * Guards checkActivityRecognition so the activity-recognition request is made at most once per
     * activity instance.
     */
    public boolean activityRequested;
    /**
     * Labels of denied permissions, appended in the order their requests were answered;
     * syncAndReportPermissions joins them into the failure message.
     */
    public ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Optional text from the URI's message query parameter; onCreate replaces it with a default
     * when it is absent.
     */
    public String message;

    public enum LinkAction {
        login,
        logout,
        unknown
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link_layout);
        TLDiag.d(LOG_TAG, "onCreate");
        // The flags are reset both here and in onDestroy, so each launch starts the permission
        // chain with nothing requested and no permissions recorded as missing.
        locationRequested = false;
        permissionPending = false;
        activityRequested = false;
        missingPermissions.clear();

        Uri uri = getIntent().getData();
        if (uri != null) {
            String host = uri.getHost();

            // Only the exact scheme "app" and host "app.deep.link" are accepted; any other URI
            // leaves linkAction unknown.
            if ("app".equals(uri.getScheme()) && "app.deep.link".equals(host)) {
                String path = uri.getPath();
                if ("/login".equals(path)) {
                    linkAction = LinkAction.login;
                    loginIdentity = uri.getQueryParameter("identity");
                    TLDiag.d(LOG_TAG, "Deep Link: login -> " + loginIdentity);
                } else if ("/logout".equals(path)) {
                    linkAction = LinkAction.logout;
                    TLDiag.d(LOG_TAG, "Deep Link: logout");
                }
                uri.getQueryParameter("callback");
                message =uri.getQueryParameter("message");
            }
        }
        // A login link with a missing or empty identity parameter is treated like an unknown link
        // and ends in the "The Uri is not valid" failure.
        if ((linkAction == LinkAction.logout ||
                (linkAction == LinkAction.login && loginIdentity != null && !loginIdentity.isEmpty()))) {
            // With no message parameter, the dialog text falls back to "Linking " followed by the
            // app_name string.
            if(message==null){
                message= "Linking "+getString(R.string.app_name);
            }
            loadingDialog = AppUtils.showProgress(this, "", message);
            switch (linkAction){
                case login:
                    SessionStore sessionStore = SessionStore.getInstance(this);
                    // If no one is logged in, the app logs in directly. If a different identity is
                    // logged in, it logs out first and SwitchAccountCallback takes over. If the
                    // same identity is already logged in, it reports success at once without any
                    // network call.
                    if (!sessionStore.isLoggedIn()) {
                        loginWithIdentity(loginIdentity);
                    } else if (!loginIdentity.equals(sessionStore.getIdentity())) {
                        ((BWApplication) getApplication()).logout(new SwitchAccountCallback(this));
                    } else {
                        finishWithMessage(true, "Login success");
                    }
                    break;
                case logout:
                    // A logout link while nobody is logged in still reports success, so the caller
                    // always gets a positive result for an already logged-out state.
                    if (SessionStore.getInstance(this).isLoggedIn()) {
                        ((BWApplication) getApplication()).logout(new LogoutCallback(this));
                    } else {
                        finishWithMessage(true, "Logout success");
                    }
                    break;
            }
        }else {
            finishWithMessage(false, "The Uri is not valid");
        }
    }

    /**
     * Logs in with a password hashed from the salt, the identity and the UTC year, so the same
     * identity yields a different password each calendar year.
     */
    public final void loginWithIdentity(final String identity) {
        AccountManager c = (AccountManager) ServiceRegistry.getInstance(getApplicationContext()).getService(23);

        // The password is derived from the salt, the identity and the current UTC year
        String pwd = AppUtils.sha256Hex("+" + SaltProvider.getSalt(getApplicationContext())
                + identity + Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR)
                + "^");

        TLDiag.d(LOG_TAG, "Deep Link: trying login...");

        // The listener's callbacks may run off the main thread, so failures finish through
        // finishOnUiThread rather than touching the UI directly.
        c.apiClient.login(identity, pwd, new LoginResponseHandler(c, true, identity, new AccountManager.LoginListener(){
            @Override
            public void onError(ApiError error) {
                // An HTTP-style 400 error is the one case treated as recoverable: the identity is
                // registered with the device time zone, and RegisterCallback continues from there.
                // Every other error ends the activity with "Login failed".
                if (error.code == 400) {
                    TLDiag.d(LOG_TAG, "Deep Link: " + identity + " is not registered yet");
                    AccountManager c = (AccountManager) ServiceRegistry.getInstance(getApplicationContext()).getService(23);
                    c.register(null, null, null, identity, AppUtils.deviceTimeZoneId(), true,
                            new RegisterCallback(DeepLinkActivity.this, identity));
                } else {
                    TLDiag.d(LOG_TAG, "Deep Link: unrecoverable error " + error.toString());
                    finishOnUiThread(DeepLinkActivity.this, false, "Login failed");
                }
            }

            @Override
            public void onSuccess() {
                TLDiag.d(LOG_TAG, "Deep Link: logged in as -> " + identity);
                BWApplication application = (BWApplication) getApplication();
                // After a successful login, StartServicesCallback receives control and drives the
                // rest of the flow.
                application.startServices(true, false,
                            new StartServicesCallback(DeepLinkActivity.this));
            }
        }));
    }

    @Override
    public void onDestroy() {
        TLDiag.d(LOG_TAG,"onDestroy");
        locationRequested = false;
        permissionPending = false;
        activityRequested = false;
        missingPermissions.clear();
        // Dismissing here avoids leaving the dialog attached to a destroyed window when the
        // activity goes away before FinishRunnable runs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TLDiag.d(LOG_TAG,"onPause");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {


        // Each request code resumes the permission chain at the step after the one that asked, so
        // denials are recorded but never stop the flow from reaching syncAndReportPermissions.
        switch (requestCode) {
            // Fine location alone was requested. On a grant, checkLocationPermission runs again
            // and now asks for background location under 1028. On a denial, location is marked as
            // requested and the chain ends.
            case 1027: {
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    TLDiag.d(LOG_TAG, "Location Permission Foreground granted");
                    checkLocationPermission();
                } else {
                    locationRequested = true;
                    TLDiag.e(LOG_TAG, "User failed to grant Foreground location permission");
                    missingPermissions.add("Foreground Location Permission");
                    syncAndReportPermissions();
                }
                break;
            }

            // Background location, or on older systems fine location, was requested. Either
            // outcome is final for location, so the flag is set and syncing starts.
            case 1028: {
                locationRequested = true;

                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    TLDiag.d(LOG_TAG, "Location Permission Background granted");
                } else {
                    TLDiag.e(LOG_TAG, "User failed to grant Background location permission");
                    missingPermissions.add("Background Location Permission");
                }
                syncAndReportPermissions();
                break;
            }

            // A phone-state result records any denial, then continues with the
            // activity-recognition step.
            case 1029: {

                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    TLDiag.d(LOG_TAG, "Read phone state Permission granted");
                } else {
                    TLDiag.e(LOG_TAG, "User failed to grant Read phone state permission");
                    missingPermissions.add("Read Phone State Permission");

                }
                checkActivityRecognition();
                break;
            }

            // An activity-recognition result records any denial, then moves on to the location
            // step.
            case 1030: {

                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    TLDiag.d(LOG_TAG, "Activity Recognition Permission granted");
                } else {
                    TLDiag.e(LOG_TAG, "User failed to grant Activity Recognition permission");
                    missingPermissions.add("Activity Recognition Permission");
                }
                checkLocationPermission();
                break;
            }
            default: {
                TLDiag.e(LOG_TAG, "Got unexpected result request code " + requestCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TLDiag.d(LOG_TAG,"onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        TLDiag.d(LOG_TAG,"onStart");
    }

    @Override
    public void onStop() {
        TLDiag.d(LOG_TAG,"onStop");
        super.onStop();
    }

    /**
     * First step of the permission chain; when no request is needed it falls straight through to
     * checkLocationPermission.
     */
    public final void checkActivityRecognition() {
        TLDiag.d(LOG_TAG, "checkActivityRecognitionPermission");

        // Below Android Q the activity-recognition permission is not requested at all, so this
        // step passes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean needPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACTIVITY_RECOGNITION
            ) != PackageManager.PERMISSION_GRANTED;

            boolean tripEnabled = TrackingUtils.isTrackingOn(((BWApplication)getApplication()).getTrackingState(false));

            boolean bypassPermission = AppUtils.getBooleanSetting(this,
                    "activity.recognition.permission.bypass", false);

            // A request is made only when the permission is missing, tracking is on, and the
            // "activity.recognition.permission.bypass" setting (default false) is not set.
            if (needPermission && tripEnabled && !bypassPermission) {
                TLDiag.d(LOG_TAG, "checkActivityRecognitionPermission need permission");

                if (!activityRequested) {
                    activityRequested = true;

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                            1030
                    );
                    // Returning here hands control to onRequestPermissionsResult with code 1030,
                    // which continues the chain.
                    return;
                } else {
                    TLDiag.d(LOG_TAG, "checkActivityRecognitionPermission already requested");
                }
            } else {
                TLDiag.d(LOG_TAG, "checkActivityRecognitionPermission OK");
            }
        }

        checkLocationPermission();
    }

    public final void checkLocationPermission() {
        TLDiag.d(LOG_TAG, "checkLocationPermission");

        // If the permission is already granted or tracking is off, the step passes straight
        // through to syncing.
        boolean needPermission = ContextCompat.checkSelfPermission(this,
                PermissionUtils.LOCATION_PERMISSION) !=
                PackageManager.PERMISSION_GRANTED;

        boolean tripEnabled = TrackingUtils.isTrackingOn(((BWApplication)getApplication()).getTrackingState(false));

        if (needPermission && tripEnabled) {

            TLDiag.d(LOG_TAG, "checkLocationPermission need permission");

            if (!locationRequested) {
                // Each SDK level needs a different request. Below Q, fine location is asked for
                // under 1028. On Q, background and fine are asked for together under 1028. Above
                // Q, background location can only be asked for once fine location is held, so fine
                // is asked for first under 1027, and its grant re-enters this method to ask for
                // background.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1028
                    );
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            1028
                    );

                } else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            1028
                    );
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1027
                    );
                }
                // Whatever the request, the chain resumes in onRequestPermissionsResult, so
                // syncing must not run here too.
                return;
            } else {
                TLDiag.d(LOG_TAG, "checkLocationPermission already requested");
            }
        } else {
            TLDiag.d(LOG_TAG, "checkLocationPermission OK");
        }

        syncAndReportPermissions();
    }

    /**
     * Static form of finishWithMessage for callers that hold only an activity reference, such as
     * the login listener; both post the same FinishRunnable.
     */
    public static void finishOnUiThread(DeepLinkActivity activity, boolean success, String message){
        activity.runOnUiThread(new FinishRunnable(activity, success, message));
    }

    public final void finishWithMessage(boolean success, String message) {
        runOnUiThread(new FinishRunnable(DeepLinkActivity.this, success, message));
    }

    /**
     * Final step of the chain: it starts a sync, then finishes right away without waiting for the
     * sync to end.
     */
    public final void syncAndReportPermissions() {
        TLDiag.d(LOG_TAG, "syncing...");
        ((SyncManager) ServiceRegistry.getInstance(getApplicationContext()).
                getService(24)).sync(new SyncCallback(DeepLinkActivity.this));

        // An empty list reports "Login success" even when this step was reached after a logout or
        // account switch.
        if (missingPermissions.isEmpty()) {
            finishWithMessage(true, "Login success");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Missing Permissions: ");
            // The list is walked backwards, so the most recent denial comes first. For example, a
            // denied activity recognition followed by a denied foreground location produces
            // "Missing Permissions: Foreground Location Permission, Activity Recognition
            // Permission".
            for (int i = missingPermissions.size() - 1; i >= 0; i--) {
                builder.append(missingPermissions.get(i));

                if (i != 0) {
                    builder.append(", ");
                }
            }
            finishWithMessage(false, builder.toString());
        }
    }
}
