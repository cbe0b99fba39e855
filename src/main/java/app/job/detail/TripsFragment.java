/*
 * Shows a list of trips: recent trips, or only one trip when a KEY_TRIP_ID argument is given.
 * setUpView registers a listener in the shared TripRepository's listener map and a local broadcast
 * receiver. It then builds the list adapter, an optional score header, pull-to-refresh and the
 * empty state, and finally calls loadTrips. Loaded trips go through showTripsOrEmpty, which posts
 * either a list update or an empty-state task to the UI thread. updateTrips, showEmptyState and
 * showLoading switch which of list, empty layout and monitor button are visible. onDestroy removes
 * both registrations.
 */
package app.job.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.activity.KeyboardHost;
import app.fleet.ServiceRegistry;
import app.fleet.ThemeStyler;
import app.job.core.LoadTripsTask;
import app.fleet.TripRepository;
import app.util.FontLoader;
import app.job.util.ScoreSettings;
import app.util.TaskRunner;
import app.job.util.UserSession;
import app.job.view.ScoreHeaderView;

import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.ScoreType;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.objects.TLTrip;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TripsFragment extends BaseFragment {

    public static final int DEFAULT_OFFSET = 0;

    /**
     * Decided in setUpView and read by showEmptyState and updateTrips; it stays false until
     * setUpView has run.
     */
    public boolean showMonitorButton = false;

    /**
     * Created only once. If setUpView runs again, the first listener is kept, along with the trip
     * filter it captured.
     */
    public TripRepository.TripListener tripListener;

    public TripAdapter tripAdapter;

    public LinearLayout emptyLayout;

    public SwipeRefreshLayout swipeRefresh;

    public ListView tripList;

    public Button monitorButton;

    public ScoreHeaderView scoreHeader;

    /**
     * Reloads one trip named by the broadcast's TRIP_UPDATE_ID extra; a missing intent, action or
     * id, or an empty id, is ignored.
     */
    public BroadcastReceiver tripUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action.equals("com.talvolia.broadcast.TRIP_UPDATE")) {
                final String tripId = intent.getStringExtra("TRIP_UPDATE_ID");
                if (tripId != null && !tripId.isEmpty()) {
                    // Registered only in setUpView and removed in onDestroy, so updates are
                    // handled only between those two calls.
                    getRepository().loadTrip(tripId, new TripsUpdateCallback(TripsFragment.this));
                }
            }
        }
    };

    @Override
    public void setUpView(final ServiceRegistry services, final View v) {
        // The maps SDK is initialized before the adapter and map fragment use it.
        MapsInitializer.initialize(getActivity());

        final ThemeStyler fleetStyles = getStyler();

        final Context context = getContext();

        // Read up the trip Id filter, and event Id reference if asked.
        final Bundle args = getArguments();
        // Without arguments the fragment shows all trips, and the event id falls back to -1.
        final String tripIdFilter = args == null ? null : args.getString("KEY_TRIP_ID", null);
        final long eventIdFilter = args == null ? -1 : args.getLong("KEY_EVENT_ID", -1);

        // Only the trip id selects single-trip mode; an event id alone leaves the list unfiltered.
        final boolean filterByTripOrEvent = tripIdFilter != null;

        // Start by registering for trip notifications.
        final TripRepository repository = getRepository();
        if (tripListener == null) {
            tripListener = new TripRepository.TripListener() {
                @Override
                public void onTripStart(final UUID tripId) {
                    runOnUi(new TripUuidTask(TripsFragment.this, tripId));
                }

                @Override
                public void onTripUpdate(final BWTrip trip) {
                    // In single-trip mode only updates whose id string equals the filter are
                    // forwarded; trip starts are always forwarded.
                    if (tripIdFilter == null || tripIdFilter.equals(trip.getId().toString())) {
                        // Only matters if its for me, this fragment.
                        runOnUi(new TripRowTask(TripsFragment.this, trip));
                    }
                }
            };
            // Locks on the repository object while changing its listener map. onDestroy takes the
            // same lock, so both are serialized against any code that also locks the repository.
            // The map is keyed by listener id, so adding the same listener again replaces the
            // entry.
            synchronized (repository) {
                if (tripListener != null) {
                    final HashMap<UUID, TripRepository.TripListener> listeners = repository.listeners;
                    if (listeners != null) {
                        listeners.put(tripListener.id, tripListener);
                    }
                }
            }
        }

        // The manual-start button appears only in the unfiltered list, and only when the signed-in
        // user may start trips manually.
        showMonitorButton = !filterByTripOrEvent && UserSession.isManualTripEnabled(UserSession.getUserInfo(context));

        monitorButton = (Button) v.findViewById(R.id.start_monitoring_button);

        // When false, no tap handler is set; showLoading still hides the button, and the other
        // visibility methods never show it.
        if (showMonitorButton) {
            fleetStyles.styleButton(monitorButton);
            monitorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final UUID manualTripId = TLKit.ActivityManager().StartManualTrip();
                    final ArrayList<TLTrip> activeDrives = TLKit.ActivityManager().ActiveManualTrips();

                    manualTripId.toString();

                    if (activeDrives != null) {
                        activeDrives.size();
                    }
                    // The confirmation toast is posted through runOnUi, so it runs on the UI
                    // thread.
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getResources().getString(R.string.successfully_start_drive), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }

        tripList = (ListView) v.findViewById(R.id.list_view_trips);
        tripList.setItemsCanFocus(false);
        // The adapter starts empty; loadTrips fills it later through updateTrips.
        tripAdapter = new TripAdapter((KeyboardHost)getActivity(), new ArrayList<BWTrip>(), tripList, filterByTripOrEvent, filterByTripOrEvent, eventIdFilter);
        tripList.setAdapter(tripAdapter);

        // The score header needs all of these: unfiltered list, Mivaren ecosystem, scoring
        // enabled, and the SCORE_MIVAREN score mode.
        if (!filterByTripOrEvent) {
            final boolean mivarenEcosystem = ScoreSettings.isMivarenEcosystem(context);
            if (mivarenEcosystem && ScoreSettings.isScoringEnabled(context) && ScoreSettings.getScoreMode(context) == ScoreType.SCORE_MIVAREN) {
                scoreHeader = new ScoreHeaderView(context);
                tripList.addHeaderView(scoreHeader);
                scoreHeader.refresh();
            }
        }

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh_trips_swipe);
        swipeRefresh.setColorSchemeResources(R.color.accent1);
        // The listener receives the trip filter; swiping is disabled in single-trip mode, so it
        // runs only for the full list.
        swipeRefresh.setOnRefreshListener(new TripsRefreshListener(this, repository, tripIdFilter));
        swipeRefresh.setEnabled(!filterByTripOrEvent); // disable if showing only single trip

        //load empty state
        emptyLayout = (LinearLayout) v.findViewById(R.id.linear_layout_no_trip);
        final Typeface circularMediumTypeface = FontLoader.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        final ImageView emptyIcon = (ImageView) v.findViewById(R.id.image_view_no_trip);
        emptyIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_no_trips));
        final TextView noTripText = (TextView) v.findViewById(R.id.text_view_no_trip);
        noTripText.setTypeface(circularMediumTypeface);
        noTripText.setText(getResources().getString(R.string.no_new_trips));

        // Loading starts only after every view above exists, because the results touch the list,
        // the refresh indicator and the empty layout.
        loadTrips(tripIdFilter);

        // The receiver is registered last and skipped when no activity is attached; onDestroy
        // unregisters it the same way.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvolia.broadcast.TRIP_UPDATE");

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager
                    .getInstance(activity)
                    .registerReceiver(tripUpdateReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager
                    .getInstance(activity)
                    .unregisterReceiver(tripUpdateReceiver);
        }
        if (tripListener != null) {
            final TripRepository repository = getRepository();
            // Removal uses the listener's own id, the same key used when it was added in
            // setUpView.
            final TripRepository.TripListener listener = tripListener;
            synchronized (repository) {
                if (listener != null) {
                    final HashMap<UUID, TripRepository.TripListener> listeners = repository.listeners;
                    if (listeners != null) {
                        listeners.remove(listener.id);
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The app's trips.
     */
    public TripRepository getRepository() {
        // Every fragment gets this same instance, so its listener map is shared and must be
        // cleaned up in onDestroy.
        return TripRepository.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trips;
    }

    /**
     * Loads and displays the trips the in the list.
     */
    public final void loadTrips(final String tripCode) {
        // Refresh the trips.
        runOnUi(new ScreenRefreshTask(this));

        // With a trip id the repository loads that single trip; otherwise LoadTripsTask runs
        // through TaskRunner with 30 and the same result handling. In both paths the results go
        // through showTripsOrEmpty.
        if (tripCode != null) {
            getRepository().loadTrip(tripCode, new TripRepository.TripsCallback() {
                @Override
                public void onTripsLoaded(final ArrayList<BWTrip> trips) {
                    showTripsOrEmpty(TripsFragment.this, trips);
                }
            });
        } else {
            final TripRepository repository = getRepository();
            final TripRepository.TripsCallback callback = new TripRepository.TripsCallback() {
                @Override
                public void onTripsLoaded(ArrayList<BWTrip> trips) {
                    showTripsOrEmpty(TripsFragment.this, trips);
                }
            };
            TaskRunner.execute(new LoadTripsTask(repository, 30, callback));
        }
    }

    public static void showTripsOrEmpty(final TripsFragment tripsFragment, final ArrayList<BWTrip> trips) {
        // trips must be non-null. Example: an empty list posts ScreenReloadTask instead of the
        // list update, so the adapter keeps its previous contents.
        if (trips.size() > 0) {
            tripsFragment.runOnUi(new ShowTripsTask(tripsFragment, trips));
        } else {
            tripsFragment.runOnUi(new ScreenReloadTask(tripsFragment));
        }
    }

    /**
     * Shows the empty state view.
     */
    public final void showEmptyState() {
        // Stops the refresh spinner and swaps the list for the empty layout; the monitor button
        // reappears only when allowed.
        swipeRefresh.setRefreshing(false);
        emptyLayout.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.GONE);
        if (showMonitorButton) {
            monitorButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is hidden here regardless of showMonitorButton; this needs setUpView to have run,
     * or the view fields are null.
     */
    public final void showLoading() {
        swipeRefresh.setRefreshing(true);
        emptyLayout.setVisibility(View.GONE);
        tripList.setVisibility(View.VISIBLE);
        monitorButton.setVisibility(View.GONE);
    }

    /**
     * Updates the trips in the list.
     *
     * @param trips The trips to populate.
     */
    public final void updateTrips(final ArrayList<BWTrip> trips) {
        // A null list keeps the current rows but still switches the screen to list mode. Otherwise
        // the rows are replaced and then sorted with the reversed trip comparator.
        if (trips != null) {
            tripAdapter.clear();
            tripAdapter.addAll(trips);
            tripAdapter.sort(BWTrip.COMPARATOR_REVERSED);
        }

        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
        // The map is requested only while the adapter reports it as not yet loaded and the map
        // fragment exists in the layout.
        if (!tripAdapter.mapLoaded && mapFragment != null) {
            mapFragment.getMapAsync(new MapUpdateTask(tripAdapter, mapFragment));
        }

        swipeRefresh.setRefreshing(false);
        swipeRefresh.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        if (showMonitorButton) {
            monitorButton.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams buttonMargins = (ViewGroup.MarginLayoutParams)
                    monitorButton.getLayoutParams();
            ViewGroup.MarginLayoutParams swipeRefreshMargins = (ViewGroup.MarginLayoutParams)
                    swipeRefresh.getLayoutParams();
            // Bottom padding reserves the button's full footprint. Example: a height of 48,
            // margins of 8 and 8, and a list bottom margin of 0 give 64 px. With clipToPadding
            // off, rows can still scroll into that area.
            int paddingBottom = buttonMargins.height + buttonMargins.bottomMargin +
                    buttonMargins.topMargin + swipeRefreshMargins.bottomMargin;
            swipeRefresh.setPadding(0,0,0,paddingBottom);
            swipeRefresh.setClipToPadding(false);
        }
    }
}
