/*
 * Rebuilds a job row's identity chips once the personal info for that job's people has loaded. The
 * callback moves to the UI thread through the adapter's host, checks that the view holder still
 * shows the same job, then walks the keys of keysById. For each key it pairs the loaded personal
 * info with the matching identity from the identities list and inflates one chip for that pair.
 */
package app.job.detail;

import android.app.Activity;
import android.util.LongSparseArray;
import android.view.LayoutInflater;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;
import android.widget.TextView;
import com.tourmalinelabs.TLFleet.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.activity.KeyboardHost;
import app.fleet.FleetDataManager;

public class IdentityChipsUpdater implements FleetDataManager.PersonalInfoListCallback {
    public final JobListAdapter adapter;
    public final BWJob job;
    public final JobListAdapter.JobViewHolder holder;
    /**
     * Only the key set is read; each key is an identity id that is looked up both in the loaded
     * infos and in identities.
     */
    public final Map keysById;
    public final List identities;
    
    public IdentityChipsUpdater(final JobListAdapter adapter, final BWJob job, final JobListAdapter.JobViewHolder holder, final Map keysById, final List identities) {
        this.adapter = adapter;
        this.job = job;
        this.holder = holder;
        this.keysById = keysById;
        this.identities = identities;
    }
    
    @Override
    public void onPersonalInfosLoaded(final LongSparseArray<BWPersonalInfo> personalInfoById) {
        // The host is checked here before posting and again inside the runnable, because the
        // activity can go away before the runnable runs; a miss at either point drops the result.
        final KeyboardHost host = this.adapter.hostActivity.get();
        if (host == null) {
            return;
        }
        host.runOnUi(new Runnable() {
            @Override
            public void run() {
                final Activity activity = IdentityChipsUpdater.this.adapter.hostActivity.get();
                if (activity == null) {
                    return;
                }
                // Holders are recycled, so if this holder was rebound to another job during the
                // load, the ids differ and the stale result is discarded instead of drawn over the
                // new row.
                if (IdentityChipsUpdater.this.job.getId() == IdentityChipsUpdater.this.holder.job.getId()) {
                    IdentityChipsUpdater.this.holder.identityChips.removeAllViews();
                    final LayoutInflater layoutInflater = activity.getLayoutInflater();
                    for (Long key : (Set<Long>) IdentityChipsUpdater.this.keysById.keySet()) {
                        final long longValue = key;
                        // A key with no loaded info is skipped, so chip order follows the
                        // iteration order of keysById's keys.
                        final BWPersonalInfo bwPersonalInfo = personalInfoById.get(longValue);
                        if (bwPersonalInfo == null) {
                            continue;
                        }
                        final Iterator iterator = IdentityChipsUpdater.this.identities.iterator();
                        BWHumanIdentity identity = null;
                        while (iterator.hasNext()) {
                            final BWHumanIdentity candidate = (BWHumanIdentity) iterator.next();
                            if (candidate.getId() == longValue) {
                                identity = candidate;
                                break;
                            }
                        }
                        // stop filling the chips once an identity is missing from the list
                        if (identity == null) {
                            return;
                        }
                        final TextView chip = (TextView) layoutInflater.inflate(R.layout.identity_chip, null, false);
                        chip.setText(bwPersonalInfo.getNameString(activity));
                        // The matched identity is kept as the chip's tag so it can be read back
                        // from the view.
                        chip.setTag(identity);
                        IdentityChipsUpdater.this.holder.identityChips.addView(chip);
                    }
                    // Moves the chip scroller back to its origin so a reused row does not keep an
                    // old scroll offset.
                    IdentityChipsUpdater.this.holder.chipScroller.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Load errors are ignored, and the chips keep whatever they showed before.
     */
    @Override
    public void onError(final String message) {
    }
}
