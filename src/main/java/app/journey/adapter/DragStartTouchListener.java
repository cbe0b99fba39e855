/*
 * Starts a drag of an address row when a press lands on the right-hand compound drawable of its
 * address text. On ACTION_DOWN it compares the raw touch x with the view's right edge minus that
 * drawable's width. On a hit it looks up the row's view holder by adapter position and passes it
 * to the ItemTouchHelper held by the fragment's address listener.
 */
package app.journey.adapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.journey.fragment.JourneyFragment;

public class DragStartTouchListener implements View.OnTouchListener {
    final JourneyAddressAdapter.JourneyAddressViewHolder holder;
    public DragStartTouchListener(JourneyAddressAdapter.JourneyAddressViewHolder holder, JourneyAddressAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float touchX = ev.getRawX();
            // Index 2 of getCompoundDrawables is the right drawable and must not be null here.
            // E.g. a right edge at 1000 px and a 48 px wide icon give a drag zone from x = 952.
            float rightX = holder.addressView.getRight() - holder.addressView.getCompoundDrawables()[2].getBounds().width();
            if (touchX >= rightX) {
                JourneyAddressAdapter.AddressActionListener listener = holder.adapter.listener;
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    RecyclerView.ViewHolder drag_holder = ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addressList
                            .findViewHolderForAdapterPosition(position);
                    if (drag_holder != null) {
                        // Drag operation
                        ItemTouchHelper touchHelper = ((JourneyFragment.JourneyFragmentAddressListener) listener).touchHelper;
                        // startDrag logs and starts nothing when dragging is not enabled for this
                        // holder or its view is not a child of the controlled RecyclerView.
                        touchHelper.startDrag(drag_holder);
                    }
                }
                // Consuming a press in the drag zone keeps the view's own click handling from
                // running, so AddressEditClickListener does not fire. Any other touch returns
                // false and is handled as a normal click.
                return true;
            }
        }

        return false;
    }
}
