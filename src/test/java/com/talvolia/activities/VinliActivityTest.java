/*
 * Checks the VinliActivity sign-in form against a local backend. signIn opens the screen, fills in
 * the email and password and taps the button. The tests then read the request log in
 * backend.received and the connectedDevice of the service under 28. Valid input links the device,
 * while invalid input, or a tap after the screen has closed, sends nothing.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import app.fleet.AccountManager;
import app.fleet.LoginResponseHandler;
import app.fleet.ServiceRegistry;
import app.fleet.VinliService;
import app.network.ApiError;
import app.network.api.BackendServer;

import com.talvolia.common.Backends;
import com.tourmalinelabs.TLFleet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VinliActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private VinliActivity signIn(String email, String password) {
        VinliActivity activity = Robolectric.setupActivity(VinliActivity.class);
        ((EditText) activity.findViewById(R.id.vinli_email_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.vinli_password_edit_text)).setText(password);
        activity.findViewById(R.id.vinli_sign_in_button).performClick();
        return activity;
    }

    @Test
    public void signInWithEmailAndPasswordLinksTheDevice() {
        // Backends.start gives the backend whose log is checked. The app account is signed in
        // first through the account manager's client before the form is used.
        BackendServer backend = Backends.start();
        AccountManager account = (AccountManager) ServiceRegistry.getInstance(app).getService(23);
        boolean[] signedIn = {false};
        account.apiClient.login("driver", "secret", new LoginResponseHandler(account, false, "driver",
                new AccountManager.LoginListener() {
                    @Override public void onError(ApiError error) { }
                    @Override public void onSuccess() { signedIn[0] = true; }
                }));
        Backends.waitFor(() -> signedIn[0]);

        // The email has surrounding spaces, and connectedDevice must hold it trimmed. The last
        // request recorded must be the sign-in POST.
        VinliActivity activity = signIn(" owner@example.com ", "secret1");
        Backends.waitFor(activity::isFinishing);
        assertEquals("owner@example.com",
                ((VinliService) ServiceRegistry.getInstance(app).getService(28)).connectedDevice);
        assertEquals("POST /v1/vinli/login", backend.received.get(backend.received.size() - 1));
    }

    @Test
    public void aTapThatReachesTheFormAfterItsScreenClosedSignsNothingIn() {
        BackendServer backend = Backends.start();
        ActivityController<VinliActivity> controller = Robolectric.buildActivity(VinliActivity.class).setup();
        VinliActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.vinli_email_edit_text)).setText("owner@example.com");
        ((EditText) activity.findViewById(R.id.vinli_password_edit_text)).setText("secret1");
        View button = activity.findViewById(R.id.vinli_sign_in_button);
        // The button view is kept while the activity is paused, stopped and destroyed, so the
        // click reaches a closed screen. An unchanged request count shows that it sent nothing.
        controller.pause().stop().destroy();
        int before = backend.received.size();
        button.performClick();
        assertEquals(before, backend.received.size());
    }

    @Test
    public void invalidEmailAndShortPasswordAreRefusedBeforeAnyCall() {
        BackendServer backend = Backends.start();
        // The count is taken before the screen opens so that a request from opening or tapping
        // would show. The email has no domain and the password is five characters, and both must
        // get field errors.
        int before = backend.received.size();
        VinliActivity activity = signIn("owner@", "12345");
        assertNotNull(((EditText) activity.findViewById(R.id.vinli_email_edit_text)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.vinli_password_edit_text)).getError());
        assertEquals(before, backend.received.size());
        assertNull(((VinliService) ServiceRegistry.getInstance(app).getService(28)).connectedDevice);
    }
}
