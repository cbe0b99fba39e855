/*
 * Each loadIdentities call builds a fresh IdentitiesLoader, which starts one search and gives
 * VehicleService a ResultCallback pointing back at that loader. When the answer arrives, the
 * callback resolves the weak fragment reference and calls showIdentities, so subclasses only need
 * to draw the list.
 */
package app.fleet.ui;

import app.fleet.VehicleService;
import app.job.detail.BaseFragment;

import com.talvolia.datamodel.BWVehicleIdentity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A screen that lists vehicle identities: its IdentitiesLoader asks VehicleService for them and
 * hands the answer back while the screen lives.
 */
public abstract class VehicleIdentityFragment extends BaseFragment {
    public final VehicleService vehicleService = new VehicleService();

    /**
     * Shows the identities found; an empty list after a failure.
     */
    public abstract void showIdentities(ArrayList<BWVehicleIdentity> identities);

    public void loadIdentities(String text, int orgId) {
        new IdentitiesLoader(this).load(vehicleService, text, orgId);
    }

    /**
     * Loads for a fragment that it holds weakly, so a closed screen is not kept.
     */
    public static class IdentitiesLoader {
        public final WeakReference<VehicleIdentityFragment> fragmentRef;

        public IdentitiesLoader(VehicleIdentityFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void load(VehicleService service, String text, int orgId) {
            // Passes the fixed values 1 and 50 along with the text and org id; the callback holds
            // the loader, which keeps only a weak link to the fragment.
            service.searchVehicleIdentities(text, orgId, 1, 50, new ResultCallback(this));
        }

        /**
         * The answer for the loader's fragment, shown while the fragment is attached.
         */
        public static class ResultCallback implements VehicleService.VehicleIdentitiesCallback {
            public final IdentitiesLoader outer;

            public ResultCallback(IdentitiesLoader outer) {
                this.outer = outer;
            }

            @Override
            public void onIdentities(ArrayList<BWVehicleIdentity> identities) {
                VehicleIdentityFragment fragment = outer.fragmentRef.get();
                // Both checks are needed: the fragment may have been collected, or may still exist
                // but be detached so that getActivity returns null; either way the answer is
                // dropped.
                if (fragment != null && fragment.getActivity() != null) {
                    fragment.showIdentities(identities);
                }
            }

            @Override
            public void onFail() {
                // A failure is shown as an empty list, so the screen never gets a separate error
                // state.
                onIdentities(new ArrayList<>());
            }
        }
    }
}
