/*
 * Receives a Journey from LiveData and shows it in a single JourneyAdapter view holder. It submits
 * a one-item list and binds position 0 once that list is committed.
 */
package app.job.detail;

import androidx.lifecycle.Observer;

import app.journey.adapter.JourneyAdapter;
import app.journey.store.Journey;

import com.talvolia.fragments.JobJourneyFragment;

import java.util.Collections;

/**
 * Binds a job's journey card with the journey that the local store holds for the job's geofence,
 * as JourneyAdapter binds a list row (title, distance, duration, stops and map); no journey, no
 * change.
 */
public class JourneyObserver implements Observer<Journey> {

    public final JobJourneyFragment fragment;
    public final JourneyAdapter adapter;
    public final JourneyAdapter.JourneyViewHolder holder;

    public JourneyObserver(JobJourneyFragment fragment, JourneyAdapter adapter, JourneyAdapter.JourneyViewHolder holder) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onChanged(Journey journey) {
        if (journey != null) {
            // submitList's callback runs only after the new list is in place; binding earlier
            // could read the old list at position 0. A null journey is ignored, and the card stays
            // as it was.
            adapter.submitList(Collections.singletonList(journey), new Runnable() {
                @Override
                public void run() {
                    adapter.onBindViewHolder(holder, 0);
                }
            });
        }
    }
}
