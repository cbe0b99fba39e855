/*
 * Reacts to spinner selections for a PhoneNumberEditView by writing its fields directly. The
 * view's ready flag, hint and rawInput are consumed on the first call, and every call triggers the
 * field's text watchers again.
 */
package phoneinput;

import android.view.View;
import android.widget.AdapterView;

import com.talvolia.view.PhoneNumberEditView;

/**
 * The phone number view's country spinner. The first selection makes the view ready, showing the
 * hint and raw input stored until then; each selection checks the number again for the country.
 */
public class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
    private final PhoneNumberEditView view;
    private final CountryAdapter adapter;

    public CountrySelectedListener(PhoneNumberEditView view, CountryAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (!view.ready) {
            view.ready = true;
            view.phoneEditText.setHint(view.hint);
            // Input set before the first selection is only now put into the field, so it is parsed
            // against a chosen country.
            if (view.rawInput != null) {
                view.phoneEditText.setText(view.rawInput);
            }
        }
        // The country's example is only applied while the user is in the field.
        if (view.phoneEditText.hasFocus()) {
            PhoneNumberEditView.applyHintExample(view, adapter.getItem(position));
        }
        // Setting the same text fires the field's text watchers again, so the number is checked
        // and formatted for the newly selected country.
        view.phoneEditText.setText(view.phoneEditText.getText().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
