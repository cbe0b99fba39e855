/*
 * Turns a sign-in reply into a session. The workspace object is parsed with Gson and checked for
 * its four required parts; then the session is written, the account is told, and only then the
 * listener. A reply missing any part stops before anything is stored.
 */
package app.fleet;

import app.network.ApiError;
import app.network.api.ResponseHandler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvolia.datamodel.BWWorkspace;

/**
 * Stores the session a successful sign-in answers with (the access token and the workspace), then
 * tells the listener.
 */
public class LoginResponseHandler implements ResponseHandler.Handler<JsonObject> {

    public final AccountManager accountManager;
    public final boolean managed;
    public final String identity;
    public final AccountManager.LoginListener listener;
    /** Set by ApiClient.login; kept in the session for the SDK's sign-in. */
    public String password;

    public LoginResponseHandler(AccountManager accountManager, boolean managed, String identity,
                                AccountManager.LoginListener listener) {
        this.accountManager = accountManager;
        this.managed = managed;
        this.identity = identity;
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject body) {
        // A body with no workspace key passes null to fromJson, which returns null and so leads
        // into the invalid-answer branch.
        BWWorkspace workspace = new Gson().fromJson(body.get("workspace"), BWWorkspace.class);
        if (workspace == null || workspace.getAuthentication() == null
                || workspace.getAppConfig() == null || workspace.getUserAccount() == null) {
            listener.onError(new ApiError(0, "Invalid sign-in answer"));
            return;
        }
        // password must be set before the reply arrives, or null goes into the session; a missing
        // token or name field also goes in as null.
        accountManager.session.signIn(identity, password, text(body, "accessToken"), workspace,
                text(body, "firstName"), text(body, "lastName"), managed);
        // The session is written first so that onSignedIn and the listener both see the signed-in
        // state.
        accountManager.onSignedIn(workspace);
        listener.onSuccess();
    }

    @Override
    public void onError(ApiError error) {
        listener.onError(error);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        // A missing key or a JSON null gives null; a number gives its text, so 42 becomes "42".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
