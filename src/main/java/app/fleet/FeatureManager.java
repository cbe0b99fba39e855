/*
 * Contract for the account's optional features: flags for fleets and schedules, and a refresh that
 * reports its outcome through Callback.
 */
package app.fleet;

/**
 * The optional features the account has (registry slot 2).
 */
public interface FeatureManager {

    /**
     * Told how a refresh of the features ended.
     */
    interface Callback {
        void onSuccess();

        void onFailure(String error);
    }

    boolean isFleetsEnabled();

    boolean isSchedulesEnabled();

    /**
     * Reads the features anew.
     */
    void refresh(Callback callback);
}
