/*
 * Shows the autocomplete results in the search overlay, one row per JourneyAddress. Binding
 * switches on the ordinal of the address type: ordinal 0 is the current location, ordinal 2 is a
 * place with primary and secondary text and an optional distance, and any other ordinal blanks the
 * row. Tapping a row goes to a SearchResultClickListener, which reads the bound address and this
 * adapter's listener.
 */
package app.journey.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FontLoader;
import app.fleet.DistanceFormatter;

import com.talvolia.datamodel.JourneyAddress;
import com.tourmalinelabs.TLFleet.R;

public class SearchResultAdapter extends ListAdapter<JourneyAddress, SearchResultAdapter.SearchResultViewHolder> {
    // The (optional) listener
    public SearchResultActionListener listener;

    public interface SearchResultActionListener {
    }

    public SearchResultAdapter() {
        super(SearchResultAdapter.diffCallback);
    }

    public static final DiffUtil.ItemCallback<JourneyAddress> diffCallback = new DiffUtil.ItemCallback<JourneyAddress>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyAddress address1, @NonNull JourneyAddress address2) {
            return address1.getId().equals(address2.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyAddress address1, @NonNull JourneyAddress address2) {
            // Contents are compared by id only, so a result whose id is unchanged but whose text
            // or distance changed is not rebound.
            return address1.getId().equals(address2.getId());
        }
    };

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_journey_address_search, null);

        view.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        holder.address = getItem(position);

        Context context = holder.itemView.getContext();

        // The case numbers depend on the declaration order of JourneyAddress.Type. The default
        // label placed between the cases does not capture ordinal 2, because Java matches it to
        // its own case first.
        switch (holder.address.getType().ordinal()) {
            // Current location
            case 0: {
                holder.primaryView.setText(context.getString(R.string.Your_Location));
                // Every branch sets all four views, so a recycled row never keeps text or an icon
                // from an earlier result.
                holder.secondaryView.setText("");
                holder.distanceView.setText("");
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_my_location_blue_24dp));
                break;
            }
            default: {
                holder.primaryView.setText("");
                holder.secondaryView.setText("");
                holder.distanceView.setText("");
                holder.iconView.setImageDrawable(null);
                break;
            }
            // Place with primary and secondary text
            case 2: {
                holder.primaryView.setText(holder.address.getPrimaryText());
                holder.secondaryView.setText(holder.address.getSecondaryText());

                String distanceText = "";
                // A distance of 0 is treated as unknown and leaves the distance text empty.
                if (holder.address.getDistanceMeters() != 0) {
                    distanceText = DistanceFormatter.formatDistance(context, holder.address.getDistanceMeters(), 1);
                }
                holder.distanceView.setText(distanceText);

                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location_on_black_24dp));
                break;
            }
        }
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView distanceView;
        public TextView primaryView;
        public TextView secondaryView;

        // The corresponding address to a view holder
        public JourneyAddress address;

        // The adapter this view holder belongs to
        final SearchResultAdapter adapter = SearchResultAdapter.this;

        SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);

            // Do all initializations
            itemView.setOnClickListener(new SearchResultClickListener(this, SearchResultAdapter.this));

            // Find views
            iconView = itemView.findViewById(R.id.image_view_icon);
            distanceView = itemView.findViewById(R.id.text_view_distance);
            primaryView = itemView.findViewById(R.id.text_view_primary);
            secondaryView = itemView.findViewById(R.id.text_view_secondary);

            Typeface tf = FontLoader.load(itemView.getContext(), "fonts/Lato-Regular.ttf");
            distanceView.setTypeface(tf);
            primaryView.setTypeface(tf);
            secondaryView.setTypeface(tf);
        }
    }
}
