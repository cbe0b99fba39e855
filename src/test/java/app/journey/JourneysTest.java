/*
 * Robolectric tests that drive JourneyActivity's journey list and journey editor against TLKit,
 * which is started for a new user before every test. Journeys are written straight to the SDK as
 * trip geofences by seed(). await() runs main-looper work until a view shows the expected state,
 * and onStore() reads the local Room store on that store's own executor. Each test starts from
 * freshly cleared JourneyManager and JourneyDB singletons. It then checks listing, the directions
 * intent, editing stops in the editor, saving, or how the store survives a restart.
 */
package app.journey;

import static com.mivaren.apis.Answer.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.StandInPlacesClient;
import com.mivaren.apis.Kit;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.objects.TLGeoFence;
import com.mivaren.apis.objects.TLGeoFenceCollection;
import com.mivaren.apis.objects.TLGeoFenceGeometry;
import com.talvolia.datamodel.JourneyAddress;
import com.talvolia.journeys.db.JourneyDB;
import com.tourmalinelabs.TLFleet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import app.activity.JourneyActivity;
import app.fleet.DistanceFormatter;
import app.journey.adapter.JourneyAdapter;
import app.journey.adapter.JourneyAddressAdapter;
import app.journey.fragment.JourneyFragment;
import app.journey.store.CacheType;
import app.journey.store.Journey;
import app.journey.store.JourneyDaoImpl;
import app.journey.store.JourneyListCallable;
import app.journey.store.JourneyPoint;
import app.journey.store.JourneyPointDaoImpl;
import app.journey.store.JourneyPointsCallable;
import app.journey.store.PointType;
import journey.sync.JourneyManager;

@RunWith(RobolectricTestRunner.class)
public class JourneysTest {
    /**
     * The Robolectric application, which JourneyManager.getInstance and buildCacheKey take.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both singletons are cleared before TLKit starts for the new user, so the next
        // getInstance builds a manager and store for this test rather than reusing ones whose
        // store the last tearDown closed.
        JourneyManager.instance = null;
        JourneyDB.instance = null;
        Kit.start();
    }

    @After
    public void tearDown() {
        // The store is shut while TLKit still runs, so nothing from this test's store outlives it
        // into the next test.
        restart();
        Kit.stop();
    }

    /** The app's process ends: the store is closed and made anew on the next use. */
    private static void restart() {
        // JourneyDB may never have been built if the test did not touch the store.
        if (JourneyDB.instance != null) {
            // shutdown() still runs the tasks already queued but takes no new ones, so pending
            // writes finish before close().
            JourneyDB.instance.executor.shutdown();
            JourneyDB.instance.close();
        }
        JourneyDB.instance = null;
        JourneyManager.instance = null;
    }

    /**
     * Polls at most 500 times, 10 ms apart (about five seconds plus looper time). Each round first
     * runs the queued main-looper work, so callbacks posted from background work are delivered
     * before the condition is checked. It fails with "timed out" if the condition never holds.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static <T> T onStore(Callable<T> read) throws Exception {
        // Running the read on the store's own executor and blocking on get() orders it after every
        // task queued there before it. A failing read surfaces as an ExecutionException.
        // JourneyManager.instance must already exist.
        return JourneyManager.instance.db.executor.submit(read).get();
    }

    private String collectionId() {
        // The app's collection is the one whose name equals the manager's cache key. Only the
        // first query page of up to 100 collections is searched, and null means none was found.
        String key = JourneyManager.getInstance(context).buildCacheKey(context);
        ArrayList<TLGeoFenceCollection> all = ask(a -> TLKit.TLFleetManager().QueryGeoFenceCollections(1, 100, a));
        for (TLGeoFenceCollection c : all) if (key.equals(c.Name())) return c.Id();
        return null;
    }

    private static TLGeoFenceGeometry circle(double[] p) {
        // A circle of radius 50 centred on a {lat, lng} pair.
        return new TLGeoFenceGeometry(new TLGeoFenceGeometry.Circle(new TLGeoFenceGeometry.Point(p[0], p[1]), 50));
    }

    /** A journey as the app saves it: a trip fence and its stops (Address 0, 1, ...) nested in it. */
    private static ArrayList<TLGeoFence> trip(String collection, String name, double[]... stops) {
        UUID id = UUID.randomUUID();
        List<TLGeoFenceGeometry.Point> line = new ArrayList<>();
        ArrayList<TLGeoFence> fences = new ArrayList<>();
        for (int i = 0; i < stops.length; i++) {
            line.add(new TLGeoFenceGeometry.Point(stops[i][0], stops[i][1]));
            // The first stop is always start, even when it is also the last one.
            TLGeoFence.Type type = i == 0 ? TLGeoFence.Type.start : i == stops.length - 1 ? TLGeoFence.Type.end : TLGeoFence.Type.stop;
            fences.add(new TLGeoFence(UUID.randomUUID(), "Stop " + i, type, i + 1, collection, id, "Address " + i, 0, 0, circle(stops[i])));
        }
        // The trip fence is put in front with distance 2500 and duration 600, which the list test
        // expects to see formatted on the row.
        fences.add(0, new TLGeoFence(id, name, TLGeoFence.Type.trip, 0, collection, null, null, 2500, 600,
                new TLGeoFenceGeometry(new TLGeoFenceGeometry.Polyline(line, 0))));
        return fences;
    }

    private void seed(String name, double[]... stops) throws Exception {
        String collection = collectionId();
        // The first seed for a user makes the collection under the cache-key name, just as the app
        // would.
        if (collection == null) {
            collection = UUID.randomUUID().toString();
            // Effectively final copies are needed because the lambda below captures them.
            String id = collection, key = JourneyManager.getInstance(context).buildCacheKey(context);
            ask(a -> TLKit.TLFleetManager().SetGeoFenceCollection(UUID.fromString(id), key, a));
        }
        ArrayList<TLGeoFence> fences = trip(collection, name, stops);
        ask(a -> TLKit.TLFleetManager().SetGeoFences(null, fences, a));
    }

    private static JourneyAdapter.JourneyViewHolder row(RecyclerView list, String title) {
        // Only attached children are searched, so a row that is not laid out gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            JourneyAdapter.JourneyViewHolder h = (JourneyAdapter.JourneyViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (h.journey != null && title.equals(h.journey.name)) return h;
        }
        return null;
    }

    private static final double[] DEPOT = {53.55, 10.0}, MARKET = {53.56, 9.99}, HARBOUR = {53.545, 9.97};

    @Test
    public void listLoadsTheCollectionCreatingItAndShowsEachJourney() throws Exception {
        try (ActivityController<JourneyActivity> c = Robolectric.buildActivity(JourneyActivity.class).setup()) {
            Activity activity = c.get();
            TextView empty = activity.findViewById(R.id.no_results_view);
            // On the first open nothing exists yet, so the empty state shows. By then the activity
            // has made the collection, which is asserted next.
            await(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.no_journeys), empty.getText().toString());
            assertNotNull("collection created", collectionId());

            seed("Harbour run", DEPOT, MARKET, HARBOUR);
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
            // The listener held in SwipeRefreshLayout's private mListener is read by reflection
            // and called directly, which runs the same refresh a pull gesture would.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // The row counts as loaded only once its image is set as well as its title.
            await(() -> row(list, "Harbour run") != null && row(list, "Harbour run").imageView.getDrawable() != null);
            JourneyAdapter.JourneyViewHolder h = row(list, "Harbour run");
            assertEquals(View.VISIBLE, h.titleView.getVisibility());
            assertEquals(View.VISIBLE, h.distanceView.getVisibility());
            // 2500 and 600 are the distance and duration seeded on the trip fence by trip().
            assertEquals(DistanceFormatter.formatDistance(activity, 2500, 1), h.distanceView.getText().toString());
            assertEquals(app.util.AppUtils.formatDuration(activity, 600), h.durationView.getText().toString());
            // One route entry for each of the three stops.
            assertEquals(3, h.routesView.getAdapter().getItemCount());
            assertEquals(View.GONE, empty.getVisibility());
        }
    }

    @Test
    public void listFindsTheCollectionOnALaterPage() throws Exception {
        // Ten other collections exist before the app's own. The app must find its collection among
        // them by name rather than make another, and the count of one at the end checks this.
        for (int i = 0; i < 10; i++) {
            String name = "Other " + i;
            ask(a -> TLKit.TLFleetManager().SetGeoFenceCollection(UUID.randomUUID(), name, a));
        }
        seed("Kept", DEPOT, MARKET, HARBOUR);
        try (ActivityController<JourneyActivity> c = Robolectric.buildActivity(JourneyActivity.class).setup()) {
            RecyclerView list = c.get().findViewById(R.id.recycler_view);
            await(() -> row(list, "Kept") != null);
        }
        String key = JourneyManager.getInstance(context).buildCacheKey(context);
        ArrayList<TLGeoFenceCollection> all = ask(a -> TLKit.TLFleetManager().QueryGeoFenceCollections(1, 100, a));
        assertEquals(1, all.stream().filter(collection -> key.equals(collection.Name())).count());
    }

    @Test
    public void navigateOpensDirectionsThroughTheStopsOrShowsTheError() throws Exception {
        seed("Three stops", DEPOT, MARKET, HARBOUR);
        // A journey made of the trip fence alone, with no stops.
        seed("No stops");
        try (ActivityController<JourneyActivity> c = Robolectric.buildActivity(JourneyActivity.class).setup()) {
            Activity activity = c.get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // Both rows must have their segments loaded before Navigate works; the three-stop row
            // must have at least one.
            await(() -> row(list, "Three stops") != null && row(list, "Three stops").segments != null
                    && !row(list, "Three stops").segments.isEmpty() && row(list, "No stops") != null
                    && row(list, "No stops").segments != null);

            row(list, "Three stops").navigateButton.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The first stop's address is the origin and the last stop's is the destination; the
            // middle one is a waypoint, with spaces written as "+".
            assertEquals("https://www.google.com/maps/dir/?api=1&origin=Address+0&destination=Address+2&waypoints=Address+1",
                    intent.getDataString());

            row(list, "No stops").navigateButton.performClick();
            // Without stops no activity is started, and the generic error toast is shown instead.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
    }

    private static ActivityController<JourneyActivity> openEditor() {
        // With EXTRA_CREATE set, the activity hosts the JourneyFragment that the editor tests look
        // up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JourneyActivity.class)
                .putExtra(JourneyActivity.EXTRA_CREATE, true);
        return Robolectric.buildActivity(JourneyActivity.class, intent).setup();
    }

    /** Presses a stop's drag handle and moves it down to y, as a finger would. */
    private static void drag(RecyclerView stops, JourneyAddressAdapter.JourneyAddressViewHolder row, int y) {
        // A fixed 480 by 800 layout gives the rows real bounds, which the touch coordinates are
        // taken from.
        stops.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        stops.layout(0, 0, 480, 800);
        // One pixel inside the right edge of the address view, where the press lands on the
        // handle.
        float x = row.addressView.getRight() - 1;
        float y0 = row.itemView.getTop() + row.itemView.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        stops.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
        // Four moves cover the distance in quarters, 10 ms apart. For example, y0 = 50 and y = 150
        // give 75, 100, 125 and 150, followed by the release at 60 ms.
        for (int i = 1; i <= 4; i++) {
            stops.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y0 + (y - y0) * i / 4f, 0));
        }
        stops.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static JourneyAddressAdapter.JourneyAddressViewHolder stop(RecyclerView stops, int position) {
        // Pending adapter updates are bound first; a position that is not laid out still gives
        // null.
        ShadowLooper.idleMainLooper();
        return (JourneyAddressAdapter.JourneyAddressViewHolder) stops.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void editorFillsStopsFromLocationAndSearchAddsRemovesAndPreviewsTheRoute() {
        // This place is what the search for "harb" is expected to return.
        StandInPlacesClient.give(Place.builder().setId("harbour").setName("Harbour").setAddress("Harbour Street 1")
                .setLatLng(new LatLng(HARBOUR[0], HARBOUR[1])).build());
        // The fine-location grant and a fix at DEPOT let the editor offer the current location as
        // a stop.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(DEPOT[0]);
        here.setLongitude(DEPOT[1]);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);

        try (ActivityController<JourneyActivity> c = openEditor()) {
            Activity activity = c.get();
            JourneyFragment f = (JourneyFragment) ((JourneyActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            RecyclerView stops = activity.findViewById(R.id.recycler_view_addresses);
            RecyclerView results = activity.findViewById(R.id.recycler_view_search);

            // Tapping the first stop opens the search bar; its first result picks the current
            // location.
            stop(stops, 0).addressView.performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.search_bar).getVisibility());
            await(() -> results.findViewHolderForAdapterPosition(0) != null);
            results.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(JourneyAddress.Type.__currentLocation__, f.addresses.get(0).getType());
            await(() -> activity.getString(R.string.Your_Location).equals(stop(stops, 0).addressView.getText().toString()));

            stop(stops, 1).addressView.performClick();
            ((EditText) activity.findViewById(R.id.edit_text_search)).setText("harb");
            await(() -> results.findViewHolderForAdapterPosition(0) != null && "Harbour".equals(
                    ((TextView) results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view_primary)).getText().toString()));
            results.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The route preview appears once the distance view is visible. Two stops give two
            // route points and a two-minute duration.
            await(() -> f.distanceView.getVisibility() == View.VISIBLE);
            assertEquals("Harbour Street 1", f.addresses.get(1).getAddress());
            assertEquals(2, f.routeInfo.points.size());
            assertEquals("(2 min)", f.durationView.getText().toString());

            JourneyAddress first = f.addresses.get(0);
            // Dropping the first stop at the second one's bottom edge swaps them, so the first
            // address moves to index 1.
            drag(stops, stop(stops, 0), stop(stops, 1).itemView.getBottom());
            assertEquals(first, f.addresses.get(1));

            // The first press takes the list from two stops to three. A second press on the same
            // row brings it back to two, and row 1 is then an empty stop.
            stop(stops, 1).endButton.performClick();
            assertEquals(3, f.addresses.size());
            stop(stops, 1).endButton.performClick();
            assertEquals(2, f.addresses.size());
            assertEquals(JourneyAddress.Type.__empty__, f.addresses.get(1).getType());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void saveStoresTheJourneyAsTripGeofencesInTheSdkAndTheLocalStore() throws Exception {
        try (ActivityController<JourneyActivity> c = openEditor()) {
            JourneyActivity activity = c.get();
            JourneyFragment f = (JourneyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Coordinates and text are set directly instead of going through the search, and
            // updateRoute() then computes the route that the save needs.
            double[][] at = {DEPOT, HARBOUR};
            for (int i = 0; i < 2; i++) {
                f.addresses.get(i).setCoordinates(new LatLng(at[i][0], at[i][1]));
                f.addresses.get(i).setFullText("Address " + i);
            }
            f.updateRoute();
            await(() -> f.distanceView.getVisibility() == View.VISIBLE);

            activity.findViewById(R.id.button_save).performClick();
            // Saving finishes the activity with RESULT_OK and the new journey's id.
            await(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            String id = shadowOf(activity).getResultIntent().getStringExtra(JourneyFragment.EXTRA_JOURNEY_ID);

            // The saved journey is a trip fence in the user's collection, with the id that was
            // returned and a duration taken from the computed route.
            ArrayList<TLGeoFence> trips = ask(a -> TLKit.TLFleetManager().QueryGeoFences(List.of(collectionId()),
                    List.of(TLGeoFence.Type.trip), new ArrayList<>(), 1, 50, a));
            assertEquals(id, trips.get(0).Id());
            assertTrue(trips.get(0).DurMS() > 0);
            // The start and end fences are both nested in that trip.
            ArrayList<TLGeoFence> ends = ask(a -> TLKit.TLFleetManager().QueryGeoFences(List.of(collectionId()),
                    List.of(TLGeoFence.Type.start, TLGeoFence.Type.end), new ArrayList<>(), 1, 50, a));
            assertEquals(2, ends.size());
            assertEquals(id, ends.get(0).NestedIn().Id());

            // The store that the list shows holds the saved journey once, with its two stops.
            await(() -> {
                try {
                    // The local store is written after the activity finishes, so it is polled
                    // until the journey appears.
                    return onStore(() -> JourneyManager.instance.db.journeyDao().findJourneyById(id)) != null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            List<Journey> journeys = (List<Journey>) onStore(new JourneyListCallable(
                    (JourneyDaoImpl) JourneyManager.instance.db.journeyDao(), RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity", 0)));
            assertEquals(1, journeys.size());
            assertEquals(trips.get(0).Name(), journeys.get(0).name);
            // Route points are left out, which leaves one point for each of the two stops.
            assertEquals(2, points(id).stream().filter(p -> p.pointType != PointType.__route__).count());
        }
    }

    @SuppressWarnings("unchecked")
    private static List<JourneyPoint> points(String journeyId) throws Exception {
        JourneyPointDaoImpl dao = (JourneyPointDaoImpl) JourneyManager.instance.db.journeyPointDao();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyPointEntity WHERE journey_id=?", 1);
        query.bindString(1, journeyId);
        return (List<JourneyPoint>) onStore(new JourneyPointsCallable(dao, query));
    }

    @Test
    public void storeKeepsJourneysAcrossRestartsAndIsCleared() throws Exception {
        seed("Kept", DEPOT, MARKET, HARBOUR);
        ArrayList<TLGeoFence> trips = ask(a -> TLKit.TLFleetManager().QueryGeoFences(List.of(collectionId()),
                List.of(TLGeoFence.Type.trip), new ArrayList<>(), 1, 50, a));
        TLGeoFence trip = trips.get(0);
        // Writes the seeded trip into the main cache of the local store.
        JourneyManager.saveFences(JourneyManager.getInstance(context), trips, CacheType.__main_cache__);
        // An empty task returns only after everything queued before it on the store executor, so
        // restart() closes a store that already holds the save.
        onStore(() -> null);
        restart();

        // A new manager opens the store anew, as the next process would.
        JourneyManager manager = JourneyManager.getInstance(context);
        assertEquals("Kept", onStore(() -> manager.db.journeyDao().findJourneyById(trip.Id())).name);
        assertEquals(6, points(trip.Id()).size());

        // clear() removes both the journey and its points.
        manager.clear();
        assertNull(onStore(() -> manager.db.journeyDao().findJourneyById(trip.Id())));
        assertEquals(0, points(trip.Id()).size());
    }
}
