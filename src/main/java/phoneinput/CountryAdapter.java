/*
 * Builds the spinner's country list once, at construction, from every region libphonenumber
 * supports, sorted by the same text the spinner shows. It also works out the calling code of the
 * device locale's country. PhoneTextWatcher and CountrySelectedListener read items by position,
 * and positionOf maps a region code back to the position to select.
 */
package phoneinput;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The countries libphonenumber knows, by name, for the phone number spinner. The default calling
 * code is that of the device's country.
 */
public class CountryAdapter extends ArrayAdapter<CountryItem> {
    public final int defaultCallingCode;

    public CountryAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, countries());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // libphonenumber answers 0 for a region it doesn't know, such as an empty locale country.
        defaultCallingCode = PhoneNumberUtil.getInstance()
                .getCountryCodeForRegion(context.getResources().getConfiguration().locale.getCountry());
    }

    private static List<CountryItem> countries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<CountryItem> items = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            items.add(new CountryItem(region, util.getCountryCodeForRegion(region)));
        }
        // Sorting by toString orders the list by localized country name, so positions differ
        // between device languages.
        Collections.sort(items, (a, b) -> a.toString().compareTo(b.toString()));
        return items;
    }

    /** The position of the region's country, or -1. */
    public int positionOf(String regionCode) {
        // A linear scan; a null or unsupported region code matches nothing and gives -1.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).regionCode.equals(regionCode)) {
                return i;
            }
        }
        return -1;
    }
}
