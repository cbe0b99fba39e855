/*
 * Compound input built from a country Spinner and a phone EditText inflated into this layout.
 * Country selection, focus changes and typing are handled by listener objects that receive this
 * view and read or write its public fields, such as parsedNumber and hasParsedNumber. While the
 * field is focused, its hint shows an example mobile number for the selected country; on blur, the
 * stored hint is restored. getE164 turns the parsed number into E.164 text.
 */
package com.talvolia.view;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.tourmalinelabs.TLFleet.R;

import androidx.core.content.ContextCompat;

import java.util.logging.Level;
import java.util.logging.Logger;

import callbacks.FocusListener;

import phoneinput.CountryAdapter;
import phoneinput.CountryItem;
import phoneinput.CountrySelectedListener;
import phoneinput.PhoneNumberChangedListener;
import phoneinput.PhoneTextWatcher;

import app.util.FontLoader;

public class PhoneNumberEditView extends LinearLayout
{
    public Spinner spinner;
    public EditText phoneEditText;
    public PhoneNumber parsedNumber;
    public CharSequence rawInput, hint;
    /**
     * ready gates setHint and setRawInput. Until it is true, values are only stored and not pushed
     * into the EditText.
     */
    public boolean ready, hasParsedNumber;
    public PhoneNumberChangedListener phoneNumberChangedListener;

    public PhoneNumberEditView(Context context)
    {
        super(context);
        init(context);
    }

    public PhoneNumberEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context)
    {
        // Fields are reset before inflation so both constructors start from the same state.
        parsedNumber = null;
        rawInput = hint = null;
        ready = hasParsedNumber = false;
        phoneNumberChangedListener = null;

        Typeface latoTypeFace = FontLoader.getTypeface(getContext(), "fonts/Lato-Regular.ttf");

        // Passing this as root attaches the layout's children to this LinearLayout. The returned
        // view is this, so the lookups below search its children.
        View phoneNumView = View.inflate(context, R.layout.phone_number_edit_view_layout, this);

        spinner = phoneNumView.findViewById(R.id.spinner);

        phoneEditText = phoneNumView.findViewById(R.id.editTextPhone);
        phoneEditText.setTypeface(latoTypeFace);
        phoneEditText.setTextColor(ContextCompat.getColor(getContext(),R.color.dark_gray));

        CountryAdapter spinnerAdapter = new CountryAdapter(getContext());

        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new CountrySelectedListener(this, spinnerAdapter));

        // Stays 0, the first country, when no item matches the adapter's default calling code.
        int pos = 0;

        for(int i = 0; i < spinnerAdapter.getCount(); i++)
        {
            // The first match wins. A null callingCode would throw NullPointerException on
            // intValue().
            if(((CountryItem) spinnerAdapter.getItem(i)).callingCode.intValue() == spinnerAdapter.defaultCallingCode)
            {
                pos = i;
                break;
            }
        }

        spinner.setSelection(pos);

        phoneEditText.setOnFocusChangeListener(new FocusListener(1, this));

        phoneEditText.addTextChangedListener(new PhoneTextWatcher(this, spinnerAdapter));
    }

    /**
     * Gaining focus shows the selected country's example. Losing focus trims whitespace and
     * restores the stored hint, which is null unless setHint was called.
     */
    public static void onFocusChanged(PhoneNumberEditView view, boolean hasFocus)
    {
        if (hasFocus)
        {
            CountryItem country = (CountryItem) view.spinner.getSelectedItem();
            view.setHintWithExample(country);
        }
        else
        {
            EditText et = view.phoneEditText;
            // Setting the trimmed text fires the PhoneTextWatcher again, even when nothing was
            // trimmed.
            et.setText(et.getText().toString().trim());
            view.phoneEditText.setHint(view.hint);
        }
    }

    public static void applyHintExample(PhoneNumberEditView view, CountryItem countryData)
    {
        view.setHintWithExample(countryData);
    }

    /**
     * With an empty region code, or no example number for the region, the hint is the plus sign
     * and the calling code, for example 44 gives "+44".
     */
    private void setHintWithExample(CountryItem countryData)
    {
        PhoneNumberType type = PhoneNumberType.MOBILE;
        PhoneNumberUtil utility = PhoneNumberUtil.getInstance();

        String regionCode = countryData.regionCode;
        String callingCode = "+" + countryData.callingCode;

        PhoneNumber exampleNumber = null;

        if (!regionCode.isEmpty())
        {
            // An unknown region is only logged, and its hint stays the calling code.
            if (!utility.getSupportedRegions().contains(regionCode))
            {
                Logger.getLogger(PhoneNumberUtil.class.getName()).log(Level.WARNING, "Invalid or unknown region code provided: " + regionCode);
            }
            else
            {
                // Only a region whose mobile metadata has an example gets an example number.
                exampleNumber = utility.getExampleNumberForType(regionCode, type);
            }

            // Without an example number only the calling code is shown as hint
            if (exampleNumber != null)
            {
                // The example replaces the "+code" text entirely, so a supported region shows a
                // national-format number without its calling code.
                callingCode = utility.format(exampleNumber, PhoneNumberFormat.NATIONAL);
            }
        }

        phoneEditText.setHint(callingCode);
    }

    public String getE164()
    {
        // Returns null until a listener has set hasParsedNumber. E.164 output is "+" and the
        // country code followed by the national digits, with no spaces.
        return hasParsedNumber ? PhoneNumberUtil.getInstance().format(this.parsedNumber, PhoneNumberFormat.E164) : null;
    }

    public void setHint(CharSequence text)
    {
        // Stored so onFocusChanged can restore it on blur.
        this.hint = text;

        if(ready)
        {
            phoneEditText.setHint(text);
        }
    }

    public void setOnPhoneNumberChanged(PhoneNumberChangedListener listener)
    {
        this.phoneNumberChangedListener = listener;
    }

    public void setRawInput(CharSequence text)
    {
        this.rawInput = text;

        if(ready)
        {
            phoneEditText.setText(text);
        }
    }

    public final boolean hasText()
    {
        // Whitespace-only input counts as empty.
        return !phoneEditText.getText().toString().trim().isEmpty();
    }
}
