/*
 * Combines the stored device state it inherits with an ApiClient, and declares the callback that a
 * sign-in reports to.
 */
package app.fleet;

import android.content.Context;

import app.network.ApiError;

/**
 * Links a Vinli account through the app's backend (registry slot 28).
 */
public class VinliService extends VinliManager {

    /**
     * Told how a Vinli sign-in ended.
     */
    public interface LoginCallback {
        void onSuccess();

        void onError(ApiError error);
    }

    public final ApiClient apiClient;

    public VinliService(Context context, ApiClient apiClient) {
        super(context);
        this.apiClient = apiClient;
    }
}
