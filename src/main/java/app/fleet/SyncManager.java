/*
 * Runs a sync as a chain of SDK queries, each started only inside the previous one's Result:
 * client configuration, identity fields, groups, schedules, then FleetService's organization
 * refresh. Each step writes its part into the AccountManager as it goes, so a failure midway
 * leaves earlier parts updated and later ones as they were. Every query listener is a Step, whose
 * shared OnFail reports the message and starts nothing further, so the callback is called at most
 * once.
 */
package app.fleet;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.apis.objects.TLGroup;
import com.mivaren.apis.objects.TLIdentityField;
import com.mivaren.apis.objects.TLSchedule;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWIdentityField;
import com.talvolia.datamodel.BWOrganization;

import java.util.ArrayList;

/**
 * Brings the account's state up to date from the SDK (registry slot 24): client configuration,
 * extra identity fields, fleets, schedules and organizations, one after the other.
 */
public class SyncManager {

    /**
     * Told how a sync ended.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(String error);
    }

    /**
     * Its fields sdkConfig, config, fleets and schedules are written directly from the SDK
     * callbacks below.
     */
    private final AccountManager account;
    private final FleetService fleetService;

    public SyncManager(AccountManager account, FleetService fleetService) {
        this.account = account;
        this.fleetService = fleetService;
    }

    /**
     * The first failing query ends the sync; a null callback is not told.
     */
    public void sync(final Callback callback) {
        TLKit.EngineUtils().QueryClientConfigs(new Step<ArrayList<TLClientConfig>>(callback) {
            @Override
            public void Result(ArrayList<TLClientConfig> configs) {
                // The first configuration is taken. With none, sdkConfig becomes null and config
                // keeps its previous value, since config is only replaced when a configuration
                // exists.
                account.sdkConfig = configs.isEmpty() ? null : configs.get(0);
                if (account.sdkConfig != null) {
                    account.config = new BWClientConfig(account.sdkConfig);
                }
                TLKit.TLFleetManager().QueryIdentityFields(new Step<ArrayList<TLIdentityField>>(callback) {
                    @Override
                    public void Result(ArrayList<TLIdentityField> fields) {
                        ArrayList<BWIdentityField> list = new ArrayList<>();
                        for (TLIdentityField field : fields) {
                            list.add(new BWIdentityField(field));
                        }
                        // Every field the SDK returned is wrapped; an empty answer stores an empty
                        // list.
                        account.setExtraFields(list);
                        syncFleets(callback);
                    }
                });
            }
        });
    }

    private void syncFleets(final Callback callback) {
        TLKit.TLFleetManager().QueryGroups(new Step<ArrayList<TLGroup>>(callback) {
            @Override
            public void Result(ArrayList<TLGroup> groups) {
                // Any group makes fleets true; zero groups sets it false.
                account.fleets = !groups.isEmpty();
                TLKit.TLFleetManager().QuerySchedules(new Step<ArrayList<TLSchedule>>(callback) {
                    @Override
                    public void Result(ArrayList<TLSchedule> schedules) {
                        // Same rule for schedules: one or more gives true.
                        account.schedules = !schedules.isEmpty();
                        fleetService.refresh(new FleetService.Listener() {
                            @Override
                            public void onError(String error) {
                                fail(callback, error);
                            }

                            @Override
                            public void onSuccess() {
                                // The account gets the refreshed list only after FleetService has
                                // taken its snapshot; the raw copy is cast unchecked.
                                account.setOrganizations((java.util.List<BWOrganization>) fleetService.getOrganizations());
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Both ways a sync ends go through this null check, so with a null callback the whole sync
     * runs without reporting.
     */
    private static void fail(Callback callback, String error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    /**
     * One query of the sync; a failure ends it.
     */
    private abstract static class Step<T> implements TLQueryListener<T> {
        /**
         * The sync's callback, so a failure in any step reaches the same receiver.
         */
        private final Callback callback;

        Step(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void OnFail(int errorCode, String errorMessage) {
            fail(callback, errorMessage);
        }
    }
}
