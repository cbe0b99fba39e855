/*
 * Collects a vehicle's make, model, year and plate from the form and creates it with
 * CreateIdentityVehicle for the organization id in the fragment's arguments. The button's click
 * reads the fields, rejects an all-empty form, then starts the asynchronous call. The listener
 * either sets RESULT_OK and goes back, or shows the error message, always on the UI thread.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.job.detail.BaseFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;

/**
 * The create-vehicle form: make, model, year and licence plate of a vehicle of the organization
 * (KEY_ORG_ID). Create adds it through the SDK and closes the screen with RESULT_OK.
 */
public class CreateVehicleFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_vehicle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is passed along so create reads the fields from this layout's own views.
        view.findViewById(R.id.create_vehicle_button).setOnClickListener(v -> create(view));
    }

    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    private void create(View view) {
        // getInt returns 0 when KEY_ORG_ID is absent.
        int orgId = requireArguments().getInt("KEY_ORG_ID");
        String make = text(view, R.id.create_vehicle_make);
        String model = text(view, R.id.create_vehicle_model);
        String plate = text(view, R.id.create_vehicle_plate);
        // The form is refused only when make, model and plate are all blank; the year is not
        // checked. For example, a make alone is enough to continue.
        if (make.isEmpty() && model.isEmpty() && plate.isEmpty()) {
            Toast.makeText(requireContext(), R.string.create_vehicle_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity is captured now, so the callbacks can reach it without asking the fragment
        // later.
        Activity activity = requireActivity();
        TLKit.TLFleetManager().CreateIdentityVehicle(orgId, make, model, text(view, R.id.create_vehicle_year), plate,
                null, null, null, new TLQueryListener<ArrayList<TLIdentityVehicle>>() {
                    @Override
                    public void Result(ArrayList<TLIdentityVehicle> result) {
                        // The callback may arrive off the UI thread, so the result and navigation
                        // are posted to it.
                        activity.runOnUiThread(() -> {
                            // The result is set before going back so the calling screen receives
                            // RESULT_OK.
                            activity.setResult(Activity.RESULT_OK);
                            activity.onBackPressed();
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show());
                    }
                });
    }
}
