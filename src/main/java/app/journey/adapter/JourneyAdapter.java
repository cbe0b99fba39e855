/*
 * Shows a list of saved journeys, each with a title, distance, duration, a nested list of stops
 * and a map thumbnail. Each view holder gets its own JourneyViewModel from the activity's
 * ViewModelProvider, keyed by the item view's hash code. Binding passes the journey into that view
 * model and clears the holder's point lists. loadRouteMap asks the activity for a map only once
 * both point lists and the shared static map size are set. A MapSizeListener is registered while
 * either size is still unset. DiffUtil matches journeys by id and compares their contents with
 * isSameAs.
 */
package app.journey.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.MapHost;
import app.util.FontLoader;
import app.journey.store.Journey;
import app.journey.store.JourneyPoint;
import app.journey.store.PointType;
import app.fleet.DistanceFormatter;
import app.map.MultiSegmentMapRequest;
import app.map.SingleSegmentMapRequest;
import app.journey.viewmodel.JourneyViewModel;

import com.tourmalinelabs.TLFleet.R;

import java.util.List;

/**
 * Adapter for displaying journeys with a map image of each.
 */
public class JourneyAdapter extends ListAdapter<Journey, JourneyAdapter.JourneyViewHolder> {

    /**
     * Helper factory for generating view holders.
     * @param parent The parent ViewGroup
     * @param viewType The view type (unused)
     */
    @NonNull
    @Override
    public JourneyViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_journey, null);
        // With a null parent the inflated root gets no layout params, so full-width, wrap-height
        // params are set explicitly.
        view.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        return new JourneyViewHolder(view);
    }

    /**
     * Binds a journey to a view holder.
     * @param holder The view holder to bind
     * @param position The position in the adapter list to check
     */
    @Override
    public void onBindViewHolder(@NonNull JourneyViewHolder holder, int position) {
        Journey journey = getItem(position);

        // Rebind only when the journey changed or no map image is shown yet
        if (holder.journey == null
                || !journey.isSameAs(holder.journey)
                || holder.imageView.getDrawable() == null) {
            // Both point lists are reset to null, so loadRouteMap stays idle for this holder until
            // new lists are assigned for the new journey.
            holder.journey = journey;
            Context context = holder.itemView.getContext();
            holder.alternativeSegments = null;
            holder.segments = null;
            // The journey goes into this holder's own view model, not a shared one, because each
            // holder has its own key in the provider.
            holder.viewModel.journey.setValue(holder.journey);
            holder.titleView.setText(holder.journey.name);
            holder.titleView.setVisibility(View.VISIBLE);
            String distanceText = DistanceFormatter.formatDistance(context, holder.journey.distance, 1);
            holder.distanceView.setText(distanceText);
            // Distance and duration are formatted now but kept invisible; only the title is shown
            // on bind.
            holder.distanceView.setVisibility(View.INVISIBLE);
            String durationText = app.util.AppUtils.formatDuration(context, holder.journey.duration);
            holder.durationView.setText(durationText);
            holder.durationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Size of the map images.
     */
    public static int mapWidth;
    /**
     * The size is static, so one measured size is shared by every holder. A value of 0 means not
     * yet measured and stops loadRouteMap.
     */
    public static int mapHeight;

    /**
     * Standard object to inform ListAdapter how to compare full objects to each other.
     * Rather than manually doing this in the onBindViewHolder function.
     */
    public static final DiffUtil.ItemCallback<Journey> journeyDiffCallback = new DiffUtil.ItemCallback<Journey>() {

        /**
         * These functions let DiffUtil figure out which items
         * in the list need to be updated, avoiding a full refresh.
         */
        @Override
        public boolean areItemsTheSame(
                @NonNull Journey journey1,
                @NonNull Journey journey2) {
            // Identity is the journey id alone, which must be non-null on the first journey
            // because equals is called on it.
            return (journey1.id.equals(journey2.id));
        }

        @Override
        public boolean areContentsTheSame(
                @NonNull Journey journey1,
                @NonNull Journey journey2) {
            // Content equality uses the same isSameAs check that onBindViewHolder uses to decide
            // whether to rebind.
            return (journey1.isSameAs(journey2));
        }
    };

    public JourneyAdapter() {
        super(JourneyAdapter.journeyDiffCallback);
    }

    /**
     * The view holder class; extends the RecyclerView item ViewHolder class.
     */
    public static class JourneyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The journey associated with this view.
         */
        public Journey journey;

        // Points of the journey for the map request
        public List<JourneyPoint> segments;
        // Alternative points of the journey for the map request
        public List<JourneyPoint> alternativeSegments;

        public final TextView titleView;
        public final TextView distanceView;
        public final TextView durationView;
        public final ImageView imageView;
        public final ImageButton navigateButton;
        public final RecyclerView routesView;
        public final JourneyViewModel viewModel;

        /**
         * Requests the map image once both point lists and the map size are known.
         */
        public static void loadRouteMap(JourneyViewHolder holder) {
            // Each of the four checks must pass. E.g. before the first layout mapWidth is still 0,
            // so nothing is requested until a later call finds all four set.
            if (holder.segments == null
                    || holder.alternativeSegments == null
                    || mapHeight == 0
                    || mapWidth == 0) {
                return;
            }

            Context context = holder.itemView.getContext();

            // The cast requires the item view's context to be a FragmentActivity. The instanceof
            // test then limits requests to activities that implement MapHost.
            FragmentActivity activity = (FragmentActivity) context;
            if (activity instanceof MapHost) {
                MapHost mapHost = ((MapHost) activity);

                // The old bitmap is cleared first, so a recycled row does not keep another
                // journey's map while the new request runs.
                holder.imageView.setImageBitmap(null);

                String journeyId = holder.journey.id;
                // One point gives a single-location map and two or more give a multi-segment
                // route. An empty list requests nothing and leaves the image cleared.
                if (holder.segments.size() == 1) {
                    JourneyPoint segment = holder.segments.get(0);
                    double latitude = segment.lat;
                    double longitude = segment.lng;
                    PointType type = segment.pointType;
                    long index = segment.index;

                    int mapWidth = JourneyAdapter.mapWidth;
                    int mapHeight = JourneyAdapter.mapHeight;

                    // The callback gets the holder and the journey id as they stand at request
                    // time.
                    ThumbnailBitmapCallback returnedBitmap =
                            new ThumbnailBitmapCallback(holder, journeyId);

                    SingleSegmentMapRequest mapRequest = null;
                    // A latitude or longitude of exactly 0 counts as missing; in that case
                    // requestRouteMap is called with null.
                    if (latitude != 0
                            && longitude != 0
                            && mapWidth != 0
                            && mapHeight != 0) {
                        mapRequest = new SingleSegmentMapRequest(latitude, longitude, type, index, mapWidth, mapHeight, returnedBitmap);
                    }
                    mapHost.requestRouteMap(mapRequest);
                } else if (holder.segments.size() > 1) {
                    int mapWidth = JourneyAdapter.mapWidth;
                    int mapHeight = JourneyAdapter.mapHeight;

                    IconBitmapCallback returnedBitmap =
                            new IconBitmapCallback(holder, journeyId);

                    MultiSegmentMapRequest mapRequest = null;
                    // Both lists must be non-empty. segments always is in this branch, so only an
                    // empty alternativeSegments leads to a null request.
                    if (!holder.segments.isEmpty()
                            && !holder.alternativeSegments.isEmpty()) {
                        mapRequest = new MultiSegmentMapRequest(journeyId, mapWidth, mapHeight, holder.segments, holder.alternativeSegments, returnedBitmap);
                    }
                    mapHost.requestRouteMap(mapRequest);
                }
            }
        }

        JourneyViewHolder(@NonNull View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            titleView = itemView.findViewById(R.id.text_view_title);
            titleView.setVisibility(View.INVISIBLE);

            distanceView = itemView.findViewById(R.id.text_view_distance);
            durationView = itemView.findViewById(R.id.text_view_duration);
            imageView = itemView.findViewById(R.id.image_view);
            navigateButton = itemView.findViewById(R.id.image_button_navigate);
            // The navigate button's listener is given this holder, so it can read whichever
            // journey is bound when it is tapped.
            navigateButton.setOnClickListener(new DirectionsClickListener(JourneyViewHolder.this));

            // Measure the map size once the image view is laid out
            if ((mapHeight <= 0)
                    || (mapWidth <= 0)) {
                // Registered only while a size is unset, so holders created after the size is
                // measured skip the layout listener.
                ViewTreeObserver observer = imageView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new MapSizeListener(JourneyViewHolder.this));
            }

            Typeface tf = FontLoader.load(itemView.getContext(), "fonts/Lato-Regular.ttf");
            titleView.setTypeface(tf);
            // Title, distance and duration all start invisible; onBindViewHolder makes only the
            // title visible.
            titleView.setVisibility(View.INVISIBLE);
            distanceView.setTypeface(tf);
            distanceView.setVisibility(View.INVISIBLE);
            durationView.setTypeface(tf);
            durationView.setVisibility(View.INVISIBLE);

            routesView = itemView.findViewById(R.id.recycler_view);
            routesView.setLayoutManager(
                    new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // Each journey row has its own nested stop list with a vertical layout and a
            // JourneyStopAdapter.
            routesView.setAdapter(new JourneyStopAdapter());
            routesView.setHasFixedSize(false);

            // Keying by itemView.hashCode gives each row view its own entry in the activity's
            // ViewModelStore. The entry is reused when the same view is bound again and kept for
            // as long as the activity's store.
            ViewModelProvider provider = new ViewModelProvider((FragmentActivity) context);
            viewModel = provider.get(
                    String.valueOf(itemView.hashCode()),
                    JourneyViewModel.class);

            /* Define observers for relevant ViewModel objects. */
            viewModel.addressList.observe(
                    (FragmentActivity) context,
                    new AddressListObserver(this));
            // Both observers use the activity as lifecycle owner, so they stay registered until
            // the activity is destroyed, not merely until the row is recycled.
            viewModel.journeyLive.observe(
                    (FragmentActivity) context,
                    new JourneyObserver(this));
        }
    }
}
