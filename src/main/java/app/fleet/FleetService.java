/*
 * Combines three roles behind one object: the organizations list, the feature flags and the people
 * lookup. Organizations come from OrganizationService, and its list is copied into a volatile
 * snapshot once its refresh succeeds. Features are the first client configuration the SDK returns,
 * kept whole and searched by key on each flag read. Readers get copies or plain booleans, so they
 * never see a list being replaced, and reset returns both snapshots to their empty state.
 */
package app.fleet;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.apis.objects.TLClientConfigEntry;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.mivaren.apis.objects.TLOrganization;
import com.talvolia.datamodel.BWOrganization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import managers.OrganizationManager;

/**
 * The account's fleets and organizations, its features and the people lookup, through the SDK
 * (registry slot 2).
 */
public class FleetService implements FeatureManager, OrganizationManager, PlaceService {

    /**
     * Told how a refresh of the organizations ended.
     */
    public interface Listener {
        void onError(String error);

        void onSuccess();
    }

    /**
     * Replaced, never mutated, so copying the current reference needs no lock; empty until the
     * first successful refresh.
     */
    private volatile List<BWOrganization> organizations = new ArrayList<>();
    /**
     * First client configuration from the last feature refresh. It is null before any refresh,
     * after reset, or when the SDK returned none, and null makes every flag false.
     */
    private volatile TLClientConfig features;

    private final OrganizationService organizationService;

    public FleetService(DataStore store) {
        organizationService = new OrganizationService(store);
    }

    /**
     * Reads the account's organizations from the SDK and keeps them in the data store.
     */
    public void refresh(final Listener listener) {
        organizationService.refresh(new Listener() {
            @Override
            public void onError(String error) {
                listener.onError(error);
            }

            @Override
            public void onSuccess() {
                // The copy is taken while holding the monitor of OrganizationService's list; any
                // code that changes that list must hold the same lock for the copy to be whole.
                synchronized (organizationService.organizations) {
                    organizations = new ArrayList<>(organizationService.organizations);
                }
                // Called only after the snapshot is in place, so a getOrganizations call from the
                // listener sees the new list.
                listener.onSuccess();
            }
        });
    }

    @Override
    public List getOrganizations() {
        return new ArrayList<>(organizations);
    }

    /**
     * Reads the features from the SDK's client configuration.
     */
    @Override
    public void refresh(final FeatureManager.Callback callback) {
        TLKit.EngineUtils().QueryClientConfigs(new TLQueryListener<ArrayList<TLClientConfig>>() {
            @Override
            public void Result(ArrayList<TLClientConfig> result) {
                // An empty result clears the features instead of keeping the old ones, so flags
                // read false until a later refresh finds a configuration.
                features = result.isEmpty() ? null : result.get(0);
                callback.onSuccess();
            }

            @Override
            public void OnFail(int errorCode, String message) {
                // The SDK's error code is dropped and only the message reaches the callback;
                // features keep their previous value.
                callback.onFailure(message);
            }
        });
    }

    @Override
    public boolean isFleetsEnabled() {
        // Example: an entry fleetsEnabled with value "TRUE" gives true, because parseBoolean
        // ignores case; "1" or "yes" gives false.
        return feature("fleetsEnabled");
    }

    @Override
    public boolean isSchedulesEnabled() {
        return feature("schedulesEnabled");
    }

    @Override
    public void fetchIdentities(Map<Long, List<String>> identityKeys,
                                TLQueryListener<ArrayList<TLIdentityPersonal>> listener) {
        TLKit.TLFleetManager().QueryPersonalInfo(identityKeys, listener);
    }

    /**
     * Forgets the account's data (sign-out).
     */
    void reset() {
        // Writing new values to the volatile fields makes the cleared state visible to the next
        // read on any thread.
        organizations = new ArrayList<>();
        features = null;
    }

    /**
     * An app-wide client setting that is "true"; false before the first refresh.
     */
    private boolean feature(String key) {
        // Read once into a local, so a reset on another thread between the null check and the loop
        // cannot make the loop see null.
        TLClientConfig config = features;
        if (config == null) {
            return false;
        }
        for (TLClientConfigEntry entry : config.clientConfigEntries()) {
            if (key.equals(entry.getKey())) {
                // The first entry with the key decides; a later entry with the same key is never
                // read.
                return Boolean.parseBoolean(entry.getValue());
            }
        }
        return false;
    }
}
