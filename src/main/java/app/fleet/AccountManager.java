/*
 * Adds account handling to VehicleManager: registration through the backend, the client
 * configuration and organization ids taken at sign-in, and permission checks read from the stored
 * session. register posts a map body and reports only success or the ApiError to the
 * LoginListener. onSignedIn and setOrganizations are package-level hooks that fill the inherited
 * state, and reset clears it again.
 */
package app.fleet;

import android.content.Context;

import app.network.ApiError;
import app.network.api.ResponseHandler;

import com.google.gson.JsonObject;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWWorkspace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import managers.VehicleManager;

/**
 * The signed-in account (registry slot 23): sign-in and registration through the backend, the
 * account's state, and what the account may do.
 */
public class AccountManager extends VehicleManager {

    /**
     * Told how a sign-in or a registration ended.
     */
    public interface LoginListener {
        void onError(ApiError error);

        void onSuccess();
    }

    /**
     * register sends its request through this client's RequestRunner.
     */
    public final ApiClient apiClient;

    public AccountManager(Context context, ApiClient apiClient) {
        super(context);
        this.apiClient = apiClient;
    }

    /**
     * Registers an identity with the backend. The backend derives a managed account's password
     * the same way the deep link does, so the identity can sign in afterwards.
     */
    public void register(String firstName, String lastName, String email, String identity,
                         String timeZone, boolean managed, final LoginListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        body.put("email", email);
        // The identity goes to the backend under the key username, as in ApiClient.login.
        body.put("username", identity);
        body.put("timeZone", timeZone);
        body.put("managed", managed);
        // The answer's content is ignored; the listener only learns of success or gets the
        // ApiError.
        apiClient.requestRunner.api.register(body).enqueue(new ResponseHandler<>(apiClient.requestRunner,
                new ResponseHandler.Handler<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject answer) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(ApiError error) {
                        listener.onError(error);
                    }
                }));
    }

    /**
     * Takes the client configuration of the workspace signed in to.
     */
    void onSignedIn(BWWorkspace workspace) {
        // Replaces any earlier configuration; nothing is merged.
        config = workspace.getClientConfig();
    }

    /**
     * Takes the organizations the account belongs to.
     */
    void setOrganizations(List<BWOrganization> organizations) {
        // Clearing first leaves exactly the ids of the given list; an empty list leaves none.
        organizationIds.clear();
        for (BWOrganization organization : organizations) {
            organizationIds.add(organization.getId());
        }
    }

    @Override
    protected void reset() {
        // The superclass resets its own state first, then the organization ids are cleared.
        super.reset();
        organizationIds.clear();
    }

    public boolean canJoinFleets() {
        // Only a signed-in owner can join fleets; customers and signed-out users cannot.
        return session.isOwner();
    }

    public boolean canSendFeedback() {
        return session.isLoggedIn();
    }

    public boolean canShare() {
        // Sharing and rating are turned off for an account signed in through another app's deep
        // link.
        return !session.isManagedAccount();
    }

    public boolean canRate() {
        return !session.isManagedAccount();
    }
}
