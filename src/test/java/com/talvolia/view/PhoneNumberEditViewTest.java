/*
 * Robolectric tests of two input views. PhoneNumberEditView is driven through type() to check
 * per-country formatting, E.164 output, listener calls and field hints. TriState has its toggles
 * clicked to check that the selection moves between them and that the attached ToggleInput records
 * each change from its old to its new value.
 */
package com.talvolia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import callbacks.ToggleInput;
import callbacks.TriStateObserver;
import phoneinput.CountryAdapter;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberEditViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Selects the region's spinner position, then idles the looper so the posted selection
     * callback runs before the text is set. It returns the text as the view reformatted it.
     */
    private static String type(PhoneNumberEditView view, String region, String text) {
        view.spinner.setSelection(((CountryAdapter) view.spinner.getAdapter()).positionOf(region));
        ShadowLooper.idleMainLooper();
        view.phoneEditText.setText(text);
        return view.phoneEditText.getText().toString();
    }

    @Test
    public void formatsAndValidatesPerCountry() {
        PhoneNumberEditView view = new PhoneNumberEditView(activity);
        view.setRawInput("12");
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        assertTrue(view.ready);
        List<String> heard = new ArrayList<>();
        view.setOnPhoneNumberChanged(heard::add);

        assertEquals("07400 123456", type(view, "GB", "07400123456"));
        assertEquals("+447400123456", view.getE164());
        assertEquals("(201) 555-0123", type(view, "US", "2015550123"));
        assertEquals("+12015550123", view.getE164());
        // Five digits are not a full US number, so getE164() gives null.
        type(view, "US", "20155");
        assertNull(view.getE164());
        // The value heard just before the last one is still the full number, +12015550123, entered
        // two steps earlier.
        assertEquals("+12015550123", heard.get(heard.size() - 2));
        // A number typed with another calling code selects that country.
        type(view, "US", "+447400123456");
        assertEquals("GB", ((phoneinput.CountryItem) view.spinner.getSelectedItem()).regionCode);
        assertEquals("+447400123456", view.getE164());
        // The focused field's hint is the country's example, or its calling code when it has none.
        view.phoneEditText.requestFocus();
        type(view, "GB", "");
        assertEquals("07400 123456", view.phoneEditText.getHint().toString());
        type(view, "TA", "");
        // TA has no example number, so the hint falls back to its calling code, +290.
        assertEquals("+290", view.phoneEditText.getHint().toString());
    }

    @Test
    public void triStateKeepsTheTappedChoice() {
        TriState triState = new TriState(activity, null);
        List<String> saved = new ArrayList<>();
        // The save callback records "old>new" for every change, so the list below shows the order
        // of changes.
        ToggleInput input = new ToggleInput(activity, (a, b, c, old, now, callback) -> saved.add(old + ">" + now),
                "org", "field", "value", null);
        triState.observers.add(new TriStateObserver(input));
        triState.firstToggle.setText("Yes");
        // The third toggle carries the app's Neither label; choosing it clears selectedValue to
        // null rather than storing that text.
        triState.thirdToggle.setText(activity.getString(com.tourmalinelabs.TLFleet.R.string.Neither));

        triState.firstToggle.performClick();
        assertTrue(triState.firstToggle.isSelected());
        assertEquals("Yes", input.selectedValue);
        triState.thirdToggle.performClick();
        assertFalse(triState.firstToggle.isSelected());
        assertTrue(triState.thirdToggle.isSelected());
        assertNull(input.selectedValue);
        assertEquals("[null>Yes, Yes>null]", saved.toString());
    }
}
