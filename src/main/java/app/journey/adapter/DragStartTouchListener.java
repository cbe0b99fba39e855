package app.journey.adapter;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.journey.fragment.JourneyFragment;

/**
 * Starts a drag of the row when a press lands at or right of the left edge of the address view's
 * right-hand compound drawable.
 */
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
            // Index 2 of getCompoundDrawables() is the right drawable; its width marks where the
            // drag area begins.
            float rightX = holder.addressView.getRight() - holder.addressView.getCompoundDrawables()[2].getBounds().width();
            if (touchX >= rightX) {
                JourneyAddressAdapter.AddressActionListener listener = holder.adapter.listener;
                if (listener != null) {
                    JourneyAddressAdapter.JourneyAddressViewHolder viewHolder = holder;
                    int position = viewHolder.getAdapterPosition();
                    RecyclerView.ViewHolder drag_holder = ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addressList
                            .G(position);
                    if (drag_holder != null) {
                        // Drag operation
                        ItemTouchHelper touchHelper = ((JourneyFragment.JourneyFragmentAddressListener) listener).touchHelper;
                        // The first two checks match their log messages: dragging is not enabled
                        // for this holder, or its view is not a child of the controlled
                        // RecyclerView. In either case no drag starts.
                        if ((touchHelper.m.d(touchHelper.r, drag_holder) & 0xff0000) == 0) {
                            Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
                        } else if (drag_holder.itemView.getParent() != touchHelper.r) {
                            Log.e("ItemTouchHelper",
                                    "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
                        } else {
                            // Any earlier VelocityTracker is recycled before a new one is
                            // obtained, so only one is held at a time.
                            VelocityTracker tracker = touchHelper.t;
                            if (tracker != null) {
                                tracker.recycle();
                            }
                            touchHelper.t = VelocityTracker.obtain();
                            touchHelper.i = 0.0F;
                            touchHelper.h = 0.0F;
                            touchHelper.r(drag_holder, 2);
                        }
                    }
                }
                // A press in the drag area is consumed even if no drag started. Other touches
                // return false so the click listener can still fire.
                return true;
            }
        }

        return false;
    }
}
