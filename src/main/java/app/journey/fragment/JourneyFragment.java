/*
 * Keeps the journey's stops in one list shared with the stop adapter, and searches places for the
 * selected row through the Places client (an empty query offers only the current location). Rows
 * can be reordered by dragging. Reordering and postDelayedUpdate lead to updateRoute, which
 * numbers a new request, clears the old route and, once every stop has coordinates, asks the fleet
 * manager for directions. RouteCallback brings the answer back to the UI thread as a RouteDrawTask
 * tagged with its request number. save passes routeInfo to JourneyManager, looking up a collection
 * first when the manager has none, and TripResultListener receives the outcome.
 */
package app.journey.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import androidx.core.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.KeyboardHost;
import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;
import app.journey.adapter.JourneyAddressAdapter;
import app.journey.adapter.SearchResultAdapter;
import app.journey.store.CacheType;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLPoint;
import com.mivaren.apis.objects.TLRoute;
import com.talvolia.datamodel.JourneyAddress;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import journey.sync.CollectionLookup;
import journey.sync.JourneyManager;
import journey.sync.TripStarter;

/**
 * The journey editor: an ordered list of stops (origin first, destination last) filled in by
 * searching places or picking the current location, extended, trimmed and reordered by dragging.
 * The route through the stops is previewed on the map with its distance and duration, and saving
 * stores it as the trip's geofences (fleet in ARG_FLEET_ID).
 */
public class JourneyFragment extends BaseFragment {

    /**
     * Argument key for the fleet id passed on when saving; without it the fleet id is null.
     */
    public static final String ARG_FLEET_ID = "fleetId";
    /**
     * Result extra keys that TripResultListener fills with the saved collection and journey ids.
     */
    public static final String EXTRA_COLLECTION_ID = "collectionId";
    public static final String EXTRA_JOURNEY_ID = "journeyId";

    /**
     * The stops in route order. The address adapter is given this same list, so changes made here
     * show once the adapter is notified.
     */
    public final ArrayList<JourneyAddress> addresses = new ArrayList<>();
    /**
     * Holds the last requested route; updateRoute resets it and save reads it.
     */
    public final RouteInfo routeInfo = new RouteInfo();
    // The row being edited in the search bar; -1 while none is
    public int selectedPosition = -1;
    /**
     * The text last searched. The text watcher compares against it, so setting the same text again
     * does not search twice.
     */
    public String currentQuery = "";
    public final CharacterStyle highlightStyle = new StyleSpan(Typeface.BOLD);
    public AutocompleteSessionToken sessionToken;
    public PlacesClient placesClient;
    /**
     * The newest last-known fix found in setUpView, or null without permission or without any fix;
     * searches use it as their origin.
     */
    public Location currentLocation;
    /**
     * The fix as latitude,longitude with six decimals in Locale.US, so the separator is always a
     * dot: 48.1234567 and 11.5 give "48.123457,11.500000".
     */
    public String currentLocationText;
    /**
     * Null until the map view calls back as ready, which is why updateRoute checks it.
     */
    public GoogleMap map;

    public RecyclerView addressList;
    public RecyclerView searchResultsView;
    public View searchBar;
    // The part that fades in when the search opens: the search bar itself
    public View overlayView;
    public EditText searchEdit;
    public TextView distanceView;
    public TextView durationView;
    public View routeSummaryView;
    public View loadingView;
    public Button saveButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_journey;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        Context context = requireContext();
        // Needs Places to have been initialized beforehand; this client serves the autocomplete
        // searches.
        placesClient = Places.createClient(context);
        // The list is a field, so it survives a rebuilt view; only a fresh fragment gets the two
        // blank stops.
        if (addresses.isEmpty()) {
            // An empty origin and an empty destination to start with
            addresses.add(new JourneyAddress());
            addresses.add(new JourneyAddress());
        }

        addressList = view.findViewById(R.id.recycler_view_addresses);
        searchResultsView = view.findViewById(R.id.recycler_view_search);
        searchBar = view.findViewById(R.id.search_bar);
        overlayView = searchBar;
        searchEdit = view.findViewById(R.id.edit_text_search);
        distanceView = view.findViewById(R.id.text_view_distance);
        durationView = view.findViewById(R.id.text_view_duration);
        routeSummaryView = view.findViewById(R.id.route_summary);
        loadingView = view.findViewById(R.id.progress_bar);
        saveButton = view.findViewById(R.id.button_save);

        JourneyAddressAdapter addressAdapter = new JourneyAddressAdapter();
        // The address listener owns the drag helper, which is attached to the list below.
        JourneyFragmentAddressListener addressListener = new JourneyFragmentAddressListener(this);
        addressAdapter.listener = addressListener;
        addressList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        addressList.setAdapter(addressAdapter);
        // The adapter shows this list itself, so the listeners' changes to it show at once
        addressAdapter.submitList(addresses);
        addressListener.touchHelper.attachToRecyclerView(addressList);

        SearchResultAdapter searchAdapter = new SearchResultAdapter();
        searchAdapter.listener = new JourneyFragmentSearchListener(this, addressAdapter);
        searchResultsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        searchResultsView.setAdapter(searchAdapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches only while a row is selected, and only for text that differs from the
                // last search. search sets currentQuery first, so text equal to it, for example
                // text put back into the field, is not searched again. Typing with no row selected
                // does nothing.
                if (selectedPosition >= 0 && !s.toString().equals(currentQuery)) {
                    search(s.toString());
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        MapView mapView = view.findViewById(R.id.map_view);
        // The map view is created with no saved state.
        mapView.onCreate(null);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // From here on updateRoute can clear the map.
                map = googleMap;
            }
        });

        // getLastKnownLocation needs the location permission. Without it currentLocation stays
        // null and searches carry no origin.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The newest fix any enabled provider has
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and each may have no fix and return null.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by time: a fix at 1000 ms and another at 1500 ms leave the
                // 1500 ms one.
                if (location != null && (currentLocation == null || location.getTime() > currentLocation.getTime())) {
                    currentLocation = location;
                    currentLocationText = String.format(Locale.US, "%.6f,%.6f",
                            location.getLatitude(), location.getLongitude());
                }
            }
        }
        // No route can exist yet, so the summary starts hidden.
        showRoute(false);
    }

    /**
     * Searches places for the text; with no text the only result is the current location.
     */
    public void search(String query) {
        // Set before the search runs, so the watcher ignores the same text afterwards.
        currentQuery = query;
        SearchResultAdapter adapter = (SearchResultAdapter) searchResultsView.getAdapter();
        // An empty query makes no network call; the one row is a blank address typed
        // __currentLocation__.
        if (query.isEmpty()) {
            JourneyAddress here = new JourneyAddress();
            here.setType(JourneyAddress.Type.__currentLocation__);
            adapter.submitList(Collections.singletonList(here));
            return;
        }
        FindAutocompletePredictionsRequest.Builder request = FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .setSessionToken(sessionToken);
        // With a known fix the predictions are computed relative to it, so each can carry its
        // distance from the user.
        if (currentLocation != null) {
            request.setOrigin(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        }
        // Both listeners get the query they answer, because the answers arrive asynchronously.
        placesClient.findAutocompletePredictions(request.build())
                .addOnSuccessListener(new AutocompleteSuccessListener(this, query))
                .addOnFailureListener(new QueryFailureListener(this, query));
    }

    /**
     * Editing shows the stops' icons and buttons and the save button; searching hides them.
     */
    public void setEditing(boolean editing) {
        JourneyAddressAdapter adapter = (JourneyAddressAdapter) addressList.getAdapter();
        // One flag drives every row, so all rows are rebound rather than one.
        adapter.searching = !editing;
        adapter.notifyDataSetChanged();
        // GONE also frees the save button's space while searching.
        saveButton.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    /**
     * Fades the search bar out over the given milliseconds and goes back to editing the stops.
     */
    public void hideSearch(int duration) {
        // Clearing the selection first stops the text watcher from searching when the field
        // changes later.
        selectedPosition = -1;
        currentQuery = "";
        FragmentActivity activity = getActivity();
        // The keyboard is hidden only for activities that implement KeyboardHost.
        if (activity instanceof KeyboardHost) {
            ((KeyboardHost) activity).hideKeyboard();
        }
        ((SearchResultAdapter) searchResultsView.getAdapter()).submitList(null);
        // The bar fades to alpha 0 and becomes GONE only when the fade ends. Alpha stays at 0, so
        // showing the bar again needs its alpha set back.
        searchBar.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                searchBar.setVisibility(View.GONE);
            }
        });
        setEditing(true);
    }

    /**
     * Shows the stops once an address has been filled in.
     */
    public void updateAddresses() {
        // Uses a fixed 150 ms fade.
        hideSearch(150);
    }

    /**
     * Updates the route after the delay (ms), once the search bar has gone.
     */
    public void postDelayedUpdate(long delay) {
        // Posted on the stop list's view, so the update runs on the UI thread after the delay.
        addressList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateRoute();
            }
        }, delay);
    }

    /**
     * Asks the SDK for the route through the stops once every stop has a location; RouteDrawTask
     * draws the answer to the newest request only.
     */
    public void updateRoute() {
        // Each call gets a new number that RouteCallback keeps. If requests 3 and 4 are in flight
        // and 3 answers last, its answer is not drawn, because routeInfo.requestId is then 4.
        routeInfo.requestId++;
        // The old route is cleared at once, so a save before the new answer stores zero distance
        // and no stops or points.
        routeInfo.distance = 0;
        routeInfo.duration = 0;
        routeInfo.stops.clear();
        routeInfo.points.clear();
        // Before the map is ready there is nothing drawn to clear.
        if (map != null) {
            map.clear();
        }
        ArrayList<Pair<Double, Double>> waypoints = new ArrayList<>();
        for (JourneyAddress address : addresses) {
            // One stop without coordinates ends the request: the summary is hidden and routeInfo
            // stays empty.
            if (address.getCoordinates() == null) {
                showRoute(false);
                return;
            }
            // Waypoints follow the stop order as latitude, longitude pairs.
            waypoints.add(new Pair<>(address.getCoordinates().latitude, address.getCoordinates().longitude));
        }
        // Shows the summary with its loading indicator until the answer comes.
        showRoute(true);
        // The callback carries this request's number.
        TLKit.TLFleetManager().QueryDirections(waypoints, new RouteCallback(this, routeInfo.requestId));
    }

    /**
     * Shows the route summary with its loading indicator while a route is on its way, or hides it.
     */
    public void showRoute(boolean show) {
        routeSummaryView.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The two numbers are hidden either way; INVISIBLE keeps their space in the layout, unlike
        // GONE.
        distanceView.setVisibility(View.INVISIBLE);
        durationView.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves the previewed route and its stops as the trip's geofences, finding the user's journey
     * collection first when it is not known yet.
     */
    public void save() {
        Context context = requireContext();
        JourneyManager manager = JourneyManager.getInstance(context);
        // Null when there are no arguments or no fleet id among them; otherwise the int is boxed.
        Integer fleetId = getArguments() != null && getArguments().containsKey(ARG_FLEET_ID)
                ? getArguments().getInt(ARG_FLEET_ID) : null;
        TripResultListener listener = new TripResultListener(this);
        // With a known collection the trip starts at once.
        if (manager.collectionId != null) {
            // Distance and duration are read at the moment of saving; the stops and points are
            // passed as routeInfo's own lists.
            manager.startTrip(context, fleetId, routeInfo.distance, routeInfo.duration,
                    routeInfo.stops, routeInfo.points, CacheType.__main_cache__, listener);
        } else {
            // Otherwise CollectionLookup receives the answer to the collections query, along with
            // a TripStarter holding the same trip arguments.
            TLKit.TLFleetManager().QueryGeoFenceCollections(1, 10, new CollectionLookup(manager, context,
                    new TripStarter(manager, context, fleetId, routeInfo.distance, routeInfo.duration,
                            routeInfo.stops, routeInfo.points, CacheType.__main_cache__, listener)));
        }
    }

    /**
     * The route of the latest request: its number, distance, duration, the stops it was made for
     * and its map points.
     */
    public static class RouteInfo {
        /**
         * Raised by updateRoute on every call, starting from 0 in a new fragment.
         */
        public int requestId;
        public double distance;
        public long duration;
        public final List<JourneyAddress> stops = new ArrayList<>();
        public final List<TLPoint> points = new ArrayList<>();
    }

    /**
     * Hands the SDK's answer to one route request to RouteDrawTask on the UI thread; a failure is
     * drawn as no route.
     */
    public static class RouteCallback implements TLQueryListener<ArrayList<TLRoute>> {

        public final JourneyFragment fragment;
        /**
         * The request number at the time the route was asked for.
         */
        public final int requestId;

        public RouteCallback(JourneyFragment fragment, int requestId) {
            this.fragment = fragment;
            this.requestId = requestId;
        }

        @Override
        public void Result(ArrayList<TLRoute> routes) {
            // Drawing is handed to the UI thread through runOnUi.
            fragment.runOnUi(new RouteDrawTask(this, routes));
        }

        @Override
        public void OnFail(int errorCode, String errorMessage) {
            // The error code and message are dropped; RouteDrawTask gets an empty route list
            // instead.
            fragment.runOnUi(new RouteDrawTask(this, new ArrayList<TLRoute>()));
        }
    }

    /**
     * The stop list's listener: the fragment, and the touch helper that drags rows to reorder the
     * stops.
     */
    public static class JourneyFragmentAddressListener implements JourneyAddressAdapter.AddressActionListener {

        public final JourneyFragment fragment;
        public final ItemTouchHelper touchHelper;

        public JourneyFragmentAddressListener(final JourneyFragment fragment) {
            this.fragment = fragment;
            // UP|DOWN allows vertical drags, and 0 disables swipes, so onSwiped is never called.
            this.touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean isLongPressDragEnabled() {
                    // Drags start from the row's handle only
                    return false;
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                                      RecyclerView.ViewHolder to) {
                    int fromPosition = from.getAdapterPosition();
                    int toPosition = to.getAdapterPosition();
                    // Swapping on every step keeps the list in the shown order. Dragging the first
                    // of A, B, C down two rows gives swap(0,1) then swap(1,2), leaving B, C, A.
                    Collections.swap(fragment.addresses, fromPosition, toPosition);
                    // Only the moved rows are animated here; the full rebind waits until the drag
                    // ends.
                    recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                    // Returning true accepts each move.
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // The super call resets the dragged row's view.
                    super.clearView(recyclerView, viewHolder);
                    // Rows are renumbered and the route follows the new order once a drag ends
                    recyclerView.getAdapter().notifyDataSetChanged();
                    fragment.updateRoute();
                }
            });
        }
    }

    /**
     * The search results' listener: the fragment and its stop list's adapter.
     */
    public static class JourneyFragmentSearchListener implements SearchResultAdapter.SearchResultActionListener {

        public final JourneyFragment fragment;
        public final JourneyAddressAdapter adapter;

        public JourneyFragmentSearchListener(JourneyFragment fragment, JourneyAddressAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;
        }
    }
}
