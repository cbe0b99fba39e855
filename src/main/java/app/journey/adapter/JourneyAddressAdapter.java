/*
 * Lists the stops of a journey being planned: an origin row, optional numbered middle rows and a
 * destination row. Each row's holder wires its end button to AddRemoveClickListener, its address
 * text to AddressEditClickListener for clicks and to DragStartTouchListener for touches. Those
 * listeners reach the fragment through the adapter's listener field. refresh chooses text, color,
 * badge and end button from the row's position and the adapter's item count. The searching flag
 * hides badges and buttons while the search overlay is shown.
 */
package app.journey.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FontLoader;

import com.talvolia.datamodel.JourneyAddress;
import com.tourmalinelabs.TLFleet.R;

public class JourneyAddressAdapter extends ListAdapter<JourneyAddress, JourneyAddressAdapter.JourneyAddressViewHolder> {
    // The (optional) listener
    public AddressActionListener listener;
    // If the address list is in searching mode
    public boolean searching = false;

    /**
     * The interface has no methods; the click listeners cast the stored listener to
     * JourneyFragment's listener classes to reach the fragment and its ItemTouchHelper.
     */
    public interface AddressActionListener {
    }

    public JourneyAddressAdapter() {
        super(JourneyAddressAdapter.diffCallback);
    }

    public static final DiffUtil.ItemCallback<JourneyAddress> diffCallback = new DiffUtil.ItemCallback<JourneyAddress>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyAddress address1, @NonNull JourneyAddress address2) {
            // Rows match by address id, which must be non-null on the first address.
            return address1.getId().equals(address2.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyAddress address, @NonNull JourneyAddress newAddress) {
            // Contents count as equal when the full text matches, so a change only to type or
            // coordinates does not by itself rebind the row.
            return address.getFullText().equals(newAddress.getFullText());
        }
    };

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public JourneyAddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_journey_address, null);

        view.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        return new JourneyAddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JourneyAddressViewHolder holder, int position) {
        // The address is stored before refresh runs, because refresh reads it.
        holder.address = getItem(position);
        holder.refresh();
    }

    public class JourneyAddressViewHolder extends RecyclerView.ViewHolder {

        // Recycler view items
        public ImageButton endButton;
        public TextView addressView;
        public TextView iconView;

        // The corresponding address to a view holder
        public JourneyAddress address;

        // The adapter this view holder belongs to
        protected final JourneyAddressAdapter adapter = JourneyAddressAdapter.this;

        @SuppressLint("ClickableViewAccessibility")
        JourneyAddressViewHolder(@NonNull View itemView) {
            super(itemView);

            // Find views
            iconView = itemView.findViewById(R.id.text_view_icon);
            addressView = itemView.findViewById(R.id.text_view_address);

            // Do all initializations
            endButton = itemView.findViewById(R.id.image_button_end);
            // The end button works as add or remove depending on the row; AddRemoveClickListener
            // decides which from the adapter position at tap time.
            endButton.setOnClickListener(new AddRemoveClickListener(this, JourneyAddressAdapter.this));

            Typeface tf = FontLoader.load(itemView.getContext(), "fonts/Lato-Regular.ttf");
            addressView.setTypeface(tf);
            addressView.setOnClickListener(new AddressEditClickListener(this, JourneyAddressAdapter.this));
            addressView.setOnTouchListener(new DragStartTouchListener(this, JourneyAddressAdapter.this));
            iconView.setTypeface(tf);
        }

        /**
         * Refreshes the views to match the bound address
         */
        public void refresh() {
            Context context = itemView.getContext();
            // Position and item count are read at refresh time, so the same address can look
            // different after rows are inserted, removed or moved.
            int position = getAdapterPosition();
            int lastPosition = getItemCount() - 1;

            String text = address.getFullText();

            // The current location is shown as the localized "your location" text. Any other
            // address that fails the AppUtils.isEmpty check shows its own text. Only the remaining
            // addresses get a gray placeholder: origin wording on row 0, destination wording
            // elsewhere.
            have_address:
            {
                if (address.getType() == JourneyAddress.Type.__currentLocation__) {
                    text = context.getString(R.string.Your_Location);
                    addressView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                    break have_address;
                } else {
                    if (!app.util.AppUtils.isEmpty(text)) {
                        addressView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                        break have_address;
                    } else {
                        addressView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                        if (position == 0) {
                            text = context.getString(R.string.Choose_Origin);
                        } else {
                            text = context.getString(R.string.Choose_Destination);
                        }
                    }
                }
            }

            addressView.setText(text);

            // Row 0 is the origin. Its end button is always hidden, so the origin can be neither
            // removed nor used to add.
            if (position == 0) {
                endButton.setVisibility(View.INVISIBLE);

                // Set the term "Start"
                iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_start));
                iconView.setText(context.getText(R.string.origin_symbol));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.blue_2));
                iconView.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
            } else if (position == lastPosition) {
                // The add button shows only on a last row at index 8 or below. E.g. with 9 rows
                // lastPosition is 8 and one more stop may be added; with 10 rows it is hidden,
                // which caps the list at ten.
                if (!searching && lastPosition < 9) {
                    endButton.setVisibility(View.VISIBLE);
                } else {
                    endButton.setVisibility(View.INVISIBLE);
                }

                // The add icon is set even when the button is hidden, so it is correct the moment
                // the button reappears.
                endButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp));

                // Set the term "End"
                iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_stop));
                iconView.setText(context.getText(R.string.destination_symbol));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.red_2));
                iconView.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
            } else {
                // Middle rows get a clear icon, and tapping it removes the row through
                // AddRemoveClickListener.
                endButton.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
                endButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_clear_black_18dp));

                // Set the term using numbers
                iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_intermediate));
                // The badge number is the row index, e.g. 1 for the first stop after the origin.
                iconView.setText(String.valueOf(position));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.black));
                iconView.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
