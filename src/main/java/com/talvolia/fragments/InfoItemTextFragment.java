/*
 * Builds a detail row whose values travel in the fragment arguments. The factory packs them into a
 * Bundle, setUpView unpacks them into the views once the layout exists, and update can change them
 * later. Clicks never call back directly: both the row and its action send a local broadcast
 * carrying an id, and a receiver registered for that action decides what to do.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * One row of a job's details: a title, a text and an optional action. Clicking a row that has an
 * id (and an arrow, pen or button) or its action sends the local broadcast
 * "InfoItemTextFragmentAction" with that id in the "id" extra.
 */
public class InfoItemTextFragment extends BaseFragment {

    /**
     * What the row shows at its end: nothing, an arrow (opens), a pen (edits) or a button.
     */
    public enum FieldType { _none_, _arrow_, _pen_, _button_ }

    public TextView titleView;
    public TextView textView;
    public TextView actionView;

    public static InfoItemTextFragment newInstance(String title, String text, int id, FieldType type) {
        // The defaults mean no colour change (0), no action text ("") and action id -1, so the
        // action view is hidden and never sends.
        return newInstanceWithAction(title, text, id, type, 0, 0, "", -1, 0, 0);
    }

    public static InfoItemTextFragment newInstanceWithAction(String title, String text, int id, FieldType type,
                                                            int titleColor, int textColor, String actionText,
                                                            int actionId, int actionColor, int backgroundColor) {
        InfoItemTextFragment fragment = new InfoItemTextFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putInt("id", id);
        // The type is stored as its ordinal and read back with values(), so reordering FieldType
        // would change the type of rows in arguments that were already saved.
        args.putInt("type", type.ordinal());
        args.putInt("titleColor", titleColor);
        args.putInt("textColor", textColor);
        args.putString("actionText", actionText);
        args.putInt("actionId", actionId);
        args.putInt("actionColor", actionColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info_item_text;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        titleView = view.findViewById(R.id.info_item_title);
        textView = view.findViewById(R.id.info_item_text);
        actionView = view.findViewById(R.id.info_item_action);
        Bundle args = getArguments();
        if (args != null) {
            // values() is indexed by the stored ordinal, so an ordinal outside 0 to 3 throws here.
            update(args.getString("title"), args.getString("text"), args.getInt("id"),
                    FieldType.values()[args.getInt("type")], args.getInt("titleColor"), args.getInt("textColor"));
            // These defaults cover arguments built without the keys: "" hides the action and -1
            // keeps it from sending.
            String actionText = args.getString("actionText", "");
            final int actionId = args.getInt("actionId", -1);
            actionView.setText(actionText);
            actionView.setVisibility(actionText.isEmpty() ? View.GONE : View.VISIBLE);
            // actionColor is a colour resource id resolved through ContextCompat; 0 keeps the
            // layout's colour.
            if (args.getInt("actionColor") != 0) {
                actionView.setTextColor(ContextCompat.getColor(requireContext(), args.getInt("actionColor")));
            }
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only positive ids send, so the defaults -1 and 0 do nothing even when the
                    // view is shown.
                    if (actionId > 0) {
                        sendAction(actionId);
                    }
                }
            });
        }
    }

    /**
     * Shows new values; colours are resource ids, 0 keeps the current one.
     */
    public void update(String title, String text, final int id, final FieldType type, int titleColor, int textColor) {
        titleView.setText(title);
        textView.setText(text);
        if (titleColor != 0) {
            titleView.setTextColor(ContextCompat.getColor(requireContext(), titleColor));
        }
        if (textColor != 0) {
            textView.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        }
        // getView is non-null only after the view exists, so update must not run before setUpView.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass; for example, id 5 with _none_, or id 0 with _arrow_,
                // sends nothing.
                if (id != 0 && type != FieldType._none_) {
                    sendAction(id);
                }
            }
        });
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app that are registered
     * for this action name get it.
     */
    private void sendAction(int id) {
        Intent intent = new Intent("InfoItemTextFragmentAction");
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }
}
