/*
 * Opens the search bar to edit the tapped address row. It leaves editing mode, starts a new Places
 * autocomplete session and records the row index in selectedPosition, which a later search-result
 * tap uses to pick the address to replace. It opens the keyboard when the activity is a
 * KeyboardHost and prefills the search field from the address. It then fades the bar in over 150
 * ms through an AnimationUpdateListener. Taps are ignored while the adapter is already searching.
 */
package app.journey.adapter;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.activity.KeyboardHost;
import app.journey.fragment.AnimationUpdateListener;
import app.journey.fragment.JourneyFragment;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.tourmalinelabs.TLFleet.R;

public class AddressEditClickListener implements View.OnClickListener {
    final JourneyAddressAdapter.JourneyAddressViewHolder holder;

    public AddressEditClickListener(JourneyAddressAdapter.JourneyAddressViewHolder holder, JourneyAddressAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.searching) {
            return;
        }

        JourneyAddressAdapter.AddressActionListener listener = holder.adapter.listener;

        if (listener != null) {
            // The position is captured before the fragment changes. A fresh
            // AutocompleteSessionToken is made for each edit, so the predictions and the place
            // fetch of one edit share one Places session.
            int position = holder.getAdapterPosition();

            ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.setEditing(false);
            ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.sessionToken = AutocompleteSessionToken.newInstance();

            ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.selectedPosition = position;

            ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.searchBar.setVisibility(View.VISIBLE);

            // The keyboard is opened only for activities that implement KeyboardHost; with any
            // other activity the bar is still shown, just without the keyboard.
            FragmentActivity activity = ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.getActivity();
            if (activity instanceof KeyboardHost) {
                ((KeyboardHost) activity).openSoftKeyboard(((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.searchEdit);
            }

            JourneyAddressAdapter adapter = (JourneyAddressAdapter) ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addressList.getAdapter();

            if (adapter != null) {
                // The address is read by the same position, so the position must still be a valid
                // index into fragment.addresses. The placeholder hint follows the same rule as the
                // row text: origin wording for row 0, destination wording otherwise.
                JourneyAddress address = ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.addresses.get(position);

                // Does not load the existing address text if the current location has been selected
                if ((address.getType() == JourneyAddress.Type.__currentLocation__)
                        || address.getFullText().isEmpty()) {
                    ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.searchEdit.setText(null);

                    ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.searchEdit.setHint(((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.getString(position == 0
                            ? R.string.Choose_Origin
                            : R.string.Choose_Destination));

                    ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.search("");
                } else {
                    // Existing text is prefilled with the cursor placed after its last character
                    // and searched at once, so results appear without typing. The empty branch
                    // above runs search("") instead.
                    String text = address.getFullText();

                    ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.searchEdit.setText(text);
                    ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.searchEdit.setSelection(text.length());

                    ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.search(text);
                }

                ((JourneyFragment.JourneyFragmentAddressListener) listener).fragment.searchBar.setAlpha(0f);

                // Alpha was set to 0 just before, so the 0 to 1 values start from a hidden bar.
                // Each frame's value goes to an AnimationUpdateListener built on the fragment.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(150);
                animator.addUpdateListener(new AnimationUpdateListener(((JourneyFragment.JourneyFragmentAddressListener) listener).fragment));
                animator.start();
            }
        }
    }
}
