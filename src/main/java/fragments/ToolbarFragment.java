/*
 * Builds the toolbar from its arguments once the view exists. Missing arguments turn into an empty
 * Bundle, so every label and drawable is hidden. The click and search handlers check the host
 * activity's type when they run, not when they are set up.
 */
package fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.job.detail.BaseFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * A screen's toolbar from its arguments: KEY_TEXT and KEY_SUB_TEXT, a back button
 * (KEY_BACK_BUTTON), and a drawable or text on the left and right (KEY_LEFT_DRAWABLE,
 * KEY_RIGHT_DRAWABLE, KEY_LEFT_TEXT, KEY_RIGHT_TEXT; 0 or null for none). Back and the right
 * action tell the host when it is a NavigationListener; back otherwise goes back. A host that is a
 * SearchListener gets a search field and is told the text typed into it.
 */
public class ToolbarFragment extends BaseFragment {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // An empty Bundle gives null strings, 0 drawables and false for KEY_BACK_BUTTON.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) v.findViewById(R.id.toolbar_text)).setText(args.getString("KEY_TEXT"));
        showText(v.findViewById(R.id.toolbar_sub_text), args.getString("KEY_SUB_TEXT"));
        showText(v.findViewById(R.id.toolbar_left_text), args.getString("KEY_LEFT_TEXT"));
        showText(v.findViewById(R.id.toolbar_right_text), args.getString("KEY_RIGHT_TEXT"));
        showDrawable(v.findViewById(R.id.toolbar_left_image), args.getInt("KEY_LEFT_DRAWABLE"));
        showDrawable(v.findViewById(R.id.toolbar_right_image), args.getInt("KEY_RIGHT_DRAWABLE"));

        View back = v.findViewById(R.id.toolbar_back);
        back.setVisibility(args.getBoolean("KEY_BACK_BUTTON") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the host's own back handling when it is a NavigationListener; otherwise it
                // falls back to onBackPressed, and does nothing once the fragment is detached.
                if (getActivity() instanceof NavigationListener) {
                    ((NavigationListener) getActivity()).onBackButtonClicked();
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // The right text and the right image share this handler; with a host that is not a
        // NavigationListener, tapping them does nothing.
        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof NavigationListener) {
                    ((NavigationListener) getActivity()).onConfirm();
                }
            }
        };
        v.findViewById(R.id.toolbar_right_text).setOnClickListener(confirm);
        v.findViewById(R.id.toolbar_right_image).setOnClickListener(confirm);
        // The search field is shown only for a SearchListener host; otherwise it keeps the
        // layout's visibility.
        if (getActivity() instanceof SearchListener) {
            EditText search = v.findViewById(R.id.toolbar_search);
            search.setVisibility(View.VISIBLE);
            search.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) {
                    ((SearchListener) getActivity()).onSearchTextChanged(s.toString());
                }
            });
        }
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the view.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static void showDrawable(ImageView view, int drawableId) {
        // 0 means no drawable and hides the view; a non-zero id sets the image but leaves the
        // visibility as the layout has it.
        if (drawableId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(drawableId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_toolbar;
    }
}
