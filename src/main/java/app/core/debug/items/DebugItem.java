/*
 * Builds one row of the debug screen as a fragment whose arguments carry everything it shows: id,
 * text, text size and icon. onViewCreated reads them back to fill the layout and hides the icon
 * when none was given. For a non-negative id it also forwards a tap to the hosting activity, if
 * that activity implements RowClickListener. setText updates both the arguments and the visible
 * view, so new text survives the view being made again.
 */
package app.core.debug.items;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.RowClickListener;
import app.job.detail.BaseFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * A row of the debug screen: a text in the given size (sp), or an action with an icon whose tap
 * tells the host (a RowClickListener) the action's id.
 */
public class DebugItem extends BaseFragment {

    private TextView text;

    public static DebugItem newTextItem(String text, int textSize) {
        // Id -1 marks a plain text row, because onViewCreated attaches no tap handler for a
        // negative id; drawable 0 hides the icon.
        return newActionItem(-1, text, textSize, 0);
    }

    public static DebugItem newActionItem(int id, String text, int textSize, int drawableId) {
        DebugItem item = new DebugItem();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("text", text);
        args.putInt("textSize", textSize);
        args.putInt("drawableId", drawableId);
        item.setArguments(args);
        return item;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final int id = getArguments().getInt("id");
        text = (TextView) v.findViewById(R.id.debug_item_text);
        text.setText(getArguments().getString("text"));
        // The size is given in scaled pixels, so it follows the user's font scale.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, getArguments().getInt("textSize"));
        ImageView icon = (ImageView) v.findViewById(R.id.debug_item_icon);
        int drawableId = getArguments().getInt("drawableId");
        // Android resource ids are never 0, so 0 serves as "no icon".
        if (drawableId == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(drawableId);
        }
        if (id >= 0) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at tap time; when the activity does not implement RowClickListener,
                    // the tap is ignored.
                    if (getActivity() instanceof RowClickListener) {
                        ((RowClickListener) getActivity()).onMenuItemSelected(id);
                    }
                }
            });
        }
    }

    /**
     * Shows another text in the row.
     */
    public void setText(String value) {
        // Writing into the arguments keeps the text for the next onViewCreated. The view is
        // updated only once it exists, so calling this before the view is made does not fail.
        getArguments().putString("text", value);
        if (text != null) {
            text.setText(value);
        }
    }

    @Override
    public int getLayoutId() {
        // This layout must contain debug_item_text and debug_item_icon, which onViewCreated looks
        // up.
        return R.layout.fragment_debug_item;
    }
}
