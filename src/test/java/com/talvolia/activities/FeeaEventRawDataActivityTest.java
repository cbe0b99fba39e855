/*
 * Robolectric tests of the raw-data screen. Each test builds the activity from an intent that
 * carries the text under the TEXT_DATA extra. One test checks the toolbar title and body text, and
 * the other checks that empty text makes the screen finish at once.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.tourmalinelabs.TLFleet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeeaEventRawDataActivityTest {

    /**
     * setup() creates, starts and resumes the activity, so the tests see laid-out views rather
     * than an activity that has only been constructed.
     */
    private static FeeaEventRawDataActivity open(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeeaEventRawDataActivity.class)
                .putExtra("TEXT_DATA", data);
        return Robolectric.buildActivity(FeeaEventRawDataActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheRawDataUnderItsTitle() {
        FeeaEventRawDataActivity activity = open("{\"speed\":42}");
        assertEquals("Raw data", ((TextView) activity.findViewById(R.id.toolbar_text)).getText().toString());
        assertEquals("{\"speed\":42}", ((TextView) activity.findViewById(R.id.raw_data_text)).getText().toString());
    }

    @Test
    public void emptyDataClosesTheScreen() {
        assertTrue(open("").isFinishing());
    }
}
