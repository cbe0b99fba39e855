/*
 * Holds one id as an immutable string; equals and hashCode both use it, so a TLId works as a map
 * key, and toString returns the raw text.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * An object id read from one field of a JSON object. The server sends ids as numbers or as text,
 * so the value is kept as text.
 */
public class TLId {
    private final String id;

    /**
     * A missing or null field gives the empty id "".
     */
    public TLId(JSONObject jsonObj, String field) {
        this.id = TLBase.optString(jsonObj, field, "");
    }

    /**
     * The id as a number; 0 when it is empty or not numeric.
     */
    public int IntValue() {
        try {
            // Parsed on every call: "42" gives 42, while "", "4.2" or "3000000000" (beyond int
            // range) throw and yield 0.
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TLId && id.equals(((TLId) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
