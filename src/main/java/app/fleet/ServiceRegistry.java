/*
 * Builds every app service once in its constructor and files each under a number in a SparseArray;
 * callers fetch by number and cast. Construction order matters where one service takes another:
 * the data store goes into FleetService, the API client into the account and the linked-device
 * service, and both the account and FleetService into SyncManager.
 */
package app.fleet;

import android.content.Context;
import android.util.SparseArray;

import app.common.service.AppComponent;

import managers.TelematicsManager;

/**
 * The app's services, one registry for the process, each in its numbered slot: 2 fleets, features,
 * organizations and people (FleetService), 13 and 29 the app's configuration (AppConfig), 15 the
 * data queries (DataStore), 16 telematics (TelematicsManager), 23 the account (AccountManager), 24
 * the sync (SyncManager), 26 what the push service needs (AppComponent), 28 Vinli (VinliService).
 * BWApplication creates it when the app starts.
 */
public class ServiceRegistry {

    private static ServiceRegistry instance;

    /**
     * Keyed by int slot; slots 13 and 29 hold the same AppConfig object.
     */
    private final SparseArray<Object> services = new SparseArray<>();
    private final Context context;

    private ServiceRegistry(Context context) {
        this.context = context;
        AppConfig config = new AppConfig(context);
        ApiClient apiClient = new ApiClient(context);
        DataStore dataStore = new DataStore();
        FleetService fleetService = new FleetService(dataStore);
        AccountManager accountManager = new AccountManager(context, apiClient);
        services.put(2, fleetService);
        services.put(13, config);
        services.put(15, dataStore);
        services.put(16, new TelematicsManager());
        services.put(23, accountManager);
        services.put(24, new SyncManager(accountManager, fleetService));
        services.put(26, new AppComponent(context));
        services.put(28, new VinliService(context, apiClient));
        services.put(29, config);
    }

    /**
     * The registry of the application (one per process).
     */
    public static synchronized ServiceRegistry getInstance(Context context) {
        // The registry, with all its services, is built again when a different application context
        // arrives. The stored context is the application one, so any context from the same app
        // maps to it and matches.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ServiceRegistry(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The service in the slot; null for a slot that holds none.
     */
    public Object getService(int id) {
        // SparseArray.get returns null for an absent key, so casting an empty slot gives null and
        // the next method call on it throws.
        return services.get(id);
    }

    /**
     * Forgets what the services hold of the signed-out account.
     */
    public void reset() {
        ((AccountManager) getService(23)).reset();
        ((FleetService) getService(2)).reset();
        // ScoreService is a singleton kept outside the registry, so its report is cleared
        // separately.
        ScoreService.getInstance().setScoreReport(null);
        ((VinliService) getService(28)).setConnectedDevice(null);
    }
}
