/*
 * Owns the RequestRunner that backend calls go through, and sends the sign-in request, leaving the
 * answer to a LoginResponseHandler.
 */
package app.fleet;

import android.content.Context;

import app.network.api.RequestRunner;
import app.network.api.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The client of the app's backend.
 */
public class ApiClient {

    public final RequestRunner requestRunner;

    public ApiClient(Context context) {
        // One runner per client; AccountManager.register sends through this same runner.
        requestRunner = new RequestRunner(context);
    }

    /**
     * Signs in with the identity (user name) and password; the handler stores the session.
     */
    public void login(String identity, String password, LoginResponseHandler handler) {
        // Set before the request goes out, so the handler has the password when the answer
        // arrives.
        handler.password = password;
        Map<String, Object> body = new HashMap<>();
        // The identity goes under the key username, as in register.
        body.put("username", identity);
        body.put("password", password);
        requestRunner.api.login(body).enqueue(new ResponseHandler<>(requestRunner, handler));
    }
}
