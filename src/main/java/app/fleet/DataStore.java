/*
 * Keeps organizations and synced schedules in memory, guarded by the object's lock, and runs
 * queued tasks and queries on one background thread. enqueue hands a task to that thread without
 * waiting. query submits a Callable to the same thread and blocks the caller until it finishes, so
 * a query runs after every task queued before it.
 */
package app.fleet;

import com.mivaren.apis.util.TLDiag;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's data queries on its own thread, waiting for them, and holds the organizations
 * (registry slot 15).
 */
public class DataStore {

    /**
     * Guarded by the store's lock; callers get copies through getOrganizations.
     */
    private final List<BWOrganization> organizations = new ArrayList<>();
    /**
     * Holds one schedule per organization id; a later save for the same id replaces the earlier
     * one.
     */
    private final java.util.Map<Integer, BWSchedule> syncedSchedules = new java.util.HashMap<>();

    /** Writes and queries run here one after another, so a query sees the writes before it. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs a write task in the background.
     */
    public void enqueue(Runnable task) {
        executor.execute(task);
    }

    public synchronized List<BWOrganization> getOrganizations() {
        // Returns a copy, so callers can iterate it while other threads save or delete.
        return new ArrayList<>(organizations);
    }

    /**
     * Stores the organization in place of the one with its id.
     */
    public synchronized void saveOrganization(BWOrganization organization) {
        // Deleting first keeps at most one entry per id; the saved organization moves to the end
        // of the list.
        deleteOrganization(organization);
        organizations.add(organization);
    }

    /**
     * Keeps the schedule as the one of its organization the cloud has; true when it was saved.
     */
    public synchronized boolean saveOrUpdateSyncedSchedule(BWSchedule schedule) {
        syncedSchedules.put(schedule.getOrgId(), schedule);
        // Always returns true, because the map put has no failure to report.
        return true;
    }

    public synchronized void deleteOrganization(BWOrganization organization) {
        // Walking backwards means a removal never shifts an entry not yet visited, so every entry
        // with the id is removed.
        for (int i = organizations.size() - 1; i >= 0; i--) {
            if (organizations.get(i).getId() == organization.getId()) {
                organizations.remove(i);
            }
        }
    }

    /**
     * The query's result; null when it failed.
     */
    public Object query(Callable<?> query) {
        try {
            // Blocks until the query has run; calling this from a task that runs on the store's
            // own thread would wait on itself.
            return executor.submit(query).get();
        } catch (Exception e) {
            // Any failure, whether thrown by the query or by an interrupted wait, is logged and
            // turned into null. A caller therefore also gets null when the query itself returned
            // null.
            TLDiag.e("DataStore", "Query failed: " + e);
            return null;
        }
    }
}
