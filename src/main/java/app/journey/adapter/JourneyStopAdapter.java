/*
 * Shows the ordered stops of a journey as rows with a marker icon and address text. Lists arrive
 * through submitList, and DiffUtil compares the old and new points using the callback below. Each
 * bind picks the marker's background, label and colour from the point's type.
 */
package app.journey.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.journey.store.JourneyPoint;
import app.util.FontLoader;

import com.tourmalinelabs.TLFleet.R;

public class JourneyStopAdapter extends ListAdapter<JourneyPoint, JourneyStopAdapter.StopViewHolder> {

    /**
     * Items count as the same only when they are the same object, so a list rebuilt with fresh but
     * equal points is treated as a removal plus an insertion; contents are compared with equals.
     */
    public static final DiffUtil.ItemCallback<JourneyPoint> DIFF_CALLBACK = new DiffUtil.ItemCallback<JourneyPoint>() {
        @Override
        public boolean areItemsTheSame(JourneyPoint lhs, JourneyPoint rhs) {
            return lhs == rhs;
        }

        @Override
        public boolean areContentsTheSame(JourneyPoint lhs, JourneyPoint rhs) {
            return lhs.equals(rhs);
        }
    };

    public JourneyStopAdapter() {
        super(DIFF_CALLBACK);
    }

    public class StopViewHolder extends RecyclerView.ViewHolder {

        public TextView iconView;
        public TextView addressView;

        /**
         * The point last bound to this row, replaced on every bind.
         */
        public JourneyPoint stop;

        public StopViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            iconView = view.findViewById(R.id.text_view_icon);
            addressView = view.findViewById(R.id.text_view_address);
            // The address text uses a font loaded from the app's assets; the icon keeps the font
            // from the layout.
            Typeface mediumTypeface = FontLoader.load(context, "fonts/Lato-Regular.ttf");
            addressView.setTypeface(mediumTypeface);
        }
    }

    @Override
    public void onBindViewHolder(StopViewHolder holder, int index) {
        holder.stop = getItem(index);

        Context context = holder.itemView.getContext();

        holder.addressView.setText(holder.stop.address);

        // 0: origin, 1: intermediate stop, 2: destination
        switch (holder.stop.pointType.ordinal()) {
            case 0:
                holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_start));
                holder.iconView.setText(context.getText(R.string.origin_symbol));
                holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.blue_2));
                break;
            case 1:
                holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_intermediate));
                // Intermediate stops are labelled with the point index minus one: a point with
                // index 2 shows "1", and index 3 shows "2".
                holder.iconView.setText(String.valueOf(holder.stop.index - 1L));
                holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;
            // Type ordinals above 2 match no case and leave the recycled row's previous icon in
            // place.
            case 2:
                holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_stop));
                holder.iconView.setText(context.getText(R.string.destination_symbol));
                holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.red_2));
        }
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's own layout parameters, so
        // full-width, wrap-height parameters are set by hand before the row is returned.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_journey_stop, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StopViewHolder(itemView);
    }
}
