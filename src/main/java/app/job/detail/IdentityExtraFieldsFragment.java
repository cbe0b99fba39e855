/*
 * Loading is two chained SDK queries: field configurations first, then the field values, and only
 * then does showFields build the rows on the UI thread. The configs, ids and edits lists are state
 * shared by showFields and save; ids and edits are parallel, so index i of each belongs to the
 * same row. A failure in either query or in the save goes through showError.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityField;
import com.mivaren.apis.objects.TLIdentityFieldConfig;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The account's extra identity fields: one row per field, named and ordered by its field
 * configuration when the SDK has one, with its value to edit. Save sends them all through the SDK.
 */
public class IdentityExtraFieldsFragment extends BaseFragment {

    /**
     * Refilled on every showFields; config and order search it, so it must be filled before
     * sorting.
     */
    public final List<TLIdentityFieldConfig> configs = new ArrayList<>();
    /** The field ids of the rows, and their edit fields. */
    public final List<Integer> ids = new ArrayList<>();
    public final List<EditText> edits = new ArrayList<>();

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.extra_fields_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        // The value query starts only after the configs arrive, so a failed config query never
        // asks for values.
        TLKit.TLFleetManager().QueryIdentityFieldConfigs(new TLQueryListener<ArrayList<TLIdentityFieldConfig>>() {
            @Override
            public void Result(final ArrayList<TLIdentityFieldConfig> result) {
                TLKit.TLFleetManager().QueryIdentityFields(new TLQueryListener<ArrayList<TLIdentityField>>() {
                    @Override
                    public void Result(final ArrayList<TLIdentityField> fields) {
                        // SDK callbacks may arrive off the UI thread, so the views are touched
                        // through runOnUi, which also drops the work once the fragment is
                        // detached.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                showFields(v, result, fields);
                            }
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String message) {
                        showError();
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String message) {
                showError();
            }
        });
    }

    public void showFields(View v, List<TLIdentityFieldConfig> result, List<TLIdentityField> fields) {
        LinearLayout list = (LinearLayout) v.findViewById(R.id.extra_fields_list);
        // Clearing the views and all three lists first keeps rows and lists in step if showFields
        // runs again.
        list.removeAllViews();
        configs.clear();
        configs.addAll(result);
        ids.clear();
        edits.clear();
        // Sorts a copy, leaving the SDK's list in its own order.
        List<TLIdentityField> sorted = new ArrayList<>(fields);
        Collections.sort(sorted, new Comparator<TLIdentityField>() {
            @Override
            public int compare(TLIdentityField a, TLIdentityField b) {
                // Integer.compare avoids the overflow a subtraction would hit with MAX_VALUE. For
                // example, fields whose configs have Order 2 and 1 plus a field with no config
                // sort as the order-1 field, the order-2 field, then the unknown one last;
                // Collections.sort is stable, so ties keep their query order.
                return Integer.compare(order(a.IdentityFieldConfigId()), order(b.IdentityFieldConfigId()));
            }
        });
        LayoutInflater inflater = LayoutInflater.from(v.getContext());
        for (TLIdentityField field : sorted) {
            View row = inflater.inflate(R.layout.item_extra_field, list, false);
            TLIdentityFieldConfig config = config(field.IdentityFieldConfigId());
            ((TextView) row.findViewById(R.id.extra_field_name)).setText(
                    config != null ? config.Name() : String.valueOf(field.IdentityFieldConfigId()));
            EditText edit = (EditText) row.findViewById(R.id.extra_field_value);
            edit.setText(field.Value());
            // Added in the same step as the edit, which keeps both lists the same length.
            ids.add(field.IdentityFieldConfigId());
            edits.add(edit);
            list.addView(row);
        }
    }

    /**
     * Linear search by Id; returns the first match, or null.
     */
    private TLIdentityFieldConfig config(int id) {
        for (TLIdentityFieldConfig config : configs) {
            if (config.Id() == id) {
                return config;
            }
        }
        return null;
    }

    private int order(int id) {
        TLIdentityFieldConfig config = config(id);
        return config == null ? Integer.MAX_VALUE : config.Order();
    }

    public void save() {
        List<TLIdentityField> fields = new ArrayList<>();
        // Builds one field per row from its current text; with no rows shown yet, an empty list is
        // sent.
        for (int i = 0; i < ids.size(); i++) {
            fields.add(new TLIdentityField(ids.get(i), edits.get(i).getText().toString()));
        }
        // The progress stays until the success or error path hides it on the UI thread.
        showProgress();
        TLKit.TLFleetManager().PutIdentityFields(fields, new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(requireContext(), R.string.saved, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String message) {
                showError();
            }
        });
    }

    private void showError() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                FragmentActivity activity = getActivity();
                AppUtils.showErrorToast(activity);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_identity_extra_fields;
    }
}
