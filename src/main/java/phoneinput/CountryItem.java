/*
 * Pairs a libphonenumber region code with its calling code. CountryAdapter sorts items by their
 * toString text, so changing that text changes the list order.
 */
package phoneinput;

import java.util.Locale;

/**
 * One country of the phone number spinner: its region code and calling code.
 */
public class CountryItem {
    public final String regionCode;
    public final Integer callingCode;

    public CountryItem(String regionCode, Integer callingCode) {
        this.regionCode = regionCode;
        this.callingCode = callingCode;
    }

    /** The spinner shows the country name and its calling code, e.g. "United Kingdom (+44)". */
    @Override
    public String toString() {
        // The name is given in the device's default locale.
        return new Locale("", regionCode).getDisplayCountry() + " (+" + callingCode + ")";
    }
}
