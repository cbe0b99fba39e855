package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * Currency, including the minor unit that the currency has.
 */
public class TLCurrency extends TLBase {
    public TLCurrency(String currencyJson) {
        super(currencyJson);
    }

    public TLCurrency(JSONObject currencyJsonObject) {
        super(currencyJsonObject);
    }

    /**
     * Returns the alphabetic ISO code of th currency.
     *
     * @return alphabetic ISO code of th currency.
     */
    public String CodeAlphabetic() {
        // Returns "" when absent, as do the other text getters of this class.
        return jsonObj.optString("codeAlphabetic");
    }

    /**
     * Returns the numeric ISO code of th currency.
     *
     * @return numeric ISO code of th currency.
     */
    public String CodeNumeric() {
        return jsonObj.optString("codeNumeric");
    }

    /**
     * Returns the identifier of the currency.
     *
     * @return identifier of the currency.
     */
    public long Id() {
        // Returns -1 when absent, so a missing id is distinct from an id of 0.
        return jsonObj.optLong("id", -1);
    }

    /**
     * Returns the number of digits after the decimal separator.
     *
     * @return the number of digits after the decimal separator.
     */
    public int MinorUnit() {
        // Digits after the separator: 2 means an amount shows as 12.34. Returns 0 when absent,
        // which reads the same as a currency with no minor unit.
        return jsonObj.optInt("minorUnit", 0);
    }

    /**
     * Returns the full name of the currency.
     *
     * @return full name of the currency.
     */
    public String Name() {
        return jsonObj.optString("name");
    }

    /**
     * Returns the symbol of the currency.
     *
     * @return symbol of the currency.
     */
    public String Symbol() {
        return jsonObj.optString("symbol");
    }
}
