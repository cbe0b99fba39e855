/*
 * Handles taps on an address row's end button by growing or shrinking the fragment's addresses
 * list. A tap on the last row appends an empty JourneyAddress. A tap on any middle row removes
 * that row. Row 0 is left untouched, and every tap is dropped while the adapter's searching flag
 * is set. Both paths edit fragment.addresses directly and then notify the RecyclerView adapter so
 * that the affected rows rebind and refresh their icons.
 */
package app.journey.adapter;

import android.view.View;

import app.journey.fragment.JourneyFragment;

import com.talvolia.datamodel.JourneyAddress;

public class AddRemoveClickListener implements View.OnClickListener {
    final JourneyAddressAdapter.JourneyAddressViewHolder holder;

    public AddRemoveClickListener(JourneyAddressAdapter.JourneyAddressViewHolder holder, JourneyAddressAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // While the search overlay is shown the list is left as it is, so the tap returns before
        // reading any position.
        if (holder.adapter.searching) return;

        int position = holder.getAdapterPosition();

        if (position == holder.adapter.getItemCount() - 1) {
            JourneyAddressAdapter.AddressActionListener listener =
                    holder.adapter.listener;

            if (listener != null) {
                JourneyAddressAdapter adapter = (JourneyAddressAdapter) ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addressList.getAdapter();

                if (adapter != null) {
                    // itemCount is the size before the add, so it is also the index of the new
                    // row; e.g. with 3 stops the new row lands at index 3.
                    int itemCount = ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addresses.size();

                    ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addresses.add(new JourneyAddress());
                    adapter.notifyItemInserted(itemCount);
                    // The former last row is rebound because refresh picks its icon by position:
                    // it switches from the add icon to the clear icon and gets a number badge.
                    adapter.notifyItemChanged(itemCount - 1);

                    // scrollToPosition gets the new last index only once the list holds more than four stops.
                    if (itemCount + 1 > 4) {
                        ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addressList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        } else if (position != 0) {
            JourneyAddressAdapter.AddressActionListener listener = holder.adapter.listener;

            if (listener != null) {
                int removePosition = holder.getAdapterPosition();
                JourneyAddressAdapter adapter = (JourneyAddressAdapter) ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addressList.getAdapter();

                if (adapter != null) {
                    int itemCount = ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addresses.size();
                    // Keeps the origin at index 0 and rejects a stale position; e.g. with 4 stops
                    // only indices 1 to 3 pass.
                    if (removePosition >= 1 && removePosition <= itemCount - 1) {
                        JourneyAddress address = ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addresses.remove(removePosition);

                        adapter.notifyItemRemoved(removePosition);
                        // Rows after the removed one move up by one, so they are rebound to
                        // renumber their badges; with 5 stops and removal at 2 the range is 5 - 2
                        // - 1 = 2 rows.
                        adapter.notifyItemRangeChanged(removePosition, itemCount - removePosition - 1);

                        // The route is recomputed only if the removed stop had coordinates, since
                        // an empty stop never contributed to it.
                        if (address.getCoordinates() != null) {
                            ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.updateRoute();
                        }
                    }
                }
            }
        }
    }
}
