/*
 * All the work runs in afterTextChanged: it clears the view's parsed number and parses the text
 * against the spinner's country. It may switch the spinner to the country the number's calling
 * code names, re-formats the text with libphonenumber's as-you-type formatter, and then notifies
 * the view's listener. Because it writes the view's spinner, parsedNumber and hasParsedNumber,
 * those always reflect the latest text only.
 */
package phoneinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talvolia.view.PhoneNumberEditView;

/**
 * Formats the typed number as the selected country writes it, and parses it: a valid number
 * becomes the view's parsed number. A number typed with "+" and a calling code selects that
 * code's country. The view's listener hears of each change.
 */
public class PhoneTextWatcher implements TextWatcher {
    private final PhoneNumberEditView view;
    private final CountryAdapter adapter;
    /**
     * Set while this watcher replaces the text itself, so the nested afterTextChanged call returns
     * at once.
     */
    private boolean formatting;

    public PhoneTextWatcher(PhoneNumberEditView view, CountryAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        CountryItem country = (CountryItem) view.spinner.getSelectedItem();
        // With no country selected, "ZZ" (libphonenumber's unknown region) lets only numbers
        // written with "+" and a calling code parse.
        String region = country == null ? "ZZ" : country.regionCode;
        // Cleared first, so a parse failure or an invalid number leaves no stale number behind.
        view.hasParsedNumber = false;
        view.parsedNumber = null;
        try {
            Phonenumber.PhoneNumber number = util.parse(s.toString(), region);
            String numberRegion = util.getRegionCodeForNumber(number);
            // Switches only when the number names a different, listed region with a different
            // calling code. For example, a US "+1" number typed while Canada is selected shares
            // code 1 and keeps Canada.
            if (numberRegion != null && !numberRegion.equals(region) && adapter.positionOf(numberRegion) >= 0
                    && number.getCountryCode() != (country == null ? 0 : country.callingCode)) {
                view.spinner.setSelection(adapter.positionOf(numberRegion));
                region = numberRegion;
            }
            if (util.isValidNumberForRegion(number, region)) {
                view.parsedNumber = number;
                view.hasParsedNumber = true;
            }
        } catch (NumberParseException e) {
            // Not a number yet: nothing parsed.
        }
        AsYouTypeFormatter formatter = util.getAsYouTypeFormatter(region);
        String formatted = "";
        // A fresh formatter is fed only digits and "+", so the layout is rebuilt from scratch and
        // the user's own spaces or dashes are dropped; with no digits, formatted stays empty.
        for (char c : s.toString().toCharArray()) {
            if (Character.isDigit(c) || c == '+') {
                formatted = formatter.inputDigit(c);
            }
        }
        // Empty or unchanged output leaves the text alone, which avoids a needless edit.
        if (!formatted.isEmpty() && !formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
        // Called after every handled edit, whether or not a number was parsed.
        if (view.phoneNumberChangedListener != null) {
            view.phoneNumberChangedListener.onPhoneNumberChanged(view.getE164());
        }
    }
}
