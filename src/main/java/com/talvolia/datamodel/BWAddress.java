/*
 * Keeps a Serializable snapshot of a TLAddress's fields and formats them as one display line.
 * getAddressString skips empty parts, combines state and postal code with a space, and joins the
 * rest with commas.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLAddress;
import com.tourmalinelabs.TLFleet.R;

import java.io.Serializable;

/**
 * Copy of a TLAddress: its id, label and the parts of the postal address.
 */
public class BWAddress implements Serializable {
    private int id;
    private String label;
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String postalCode;
    private String countryId;

    public BWAddress(TLAddress address) {
        id = address.Id();
        label = address.Label();
        line1 = address.Line1();
        line2 = address.Line2();
        city = address.City();
        state = address.State();
        postalCode = address.PostalCode();
        countryId = address.CountryId();
    }

    /**
     * The non-empty parts joined with ", ", e.g. "1 Main St, Springfield, IL 62701, US". With no
     * part set, the localized NA string.
     */
    public String getAddressString(Context context) {
        StringBuilder sb = new StringBuilder();
        // Example: state "IL" with an empty postal code gives "IL"; both empty gives an empty or
        // null value, and that slot is skipped below; both set gives "IL 62701".
        String statePostal = join(" ", state, postalCode);
        for (String part : new String[] {line1, line2, city, statePostal, countryId}) {
            if (part != null && !part.isEmpty()) {
                // The separator goes only between kept parts, so skipped parts leave no doubled,
                // leading or trailing comma.
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part);
            }
        }
        return sb.length() > 0 ? sb.toString() : context.getString(R.string.NA);
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * When one value is null or empty the other is returned as it is, so the result is null only
     * when first is empty and second is null.
     */
    private static String join(String separator, String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        return first + separator + second;
    }
}
