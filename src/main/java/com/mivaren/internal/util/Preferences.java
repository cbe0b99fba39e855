/*
 * Opens the private SharedPreferences file named TLKitPrefs, which is separate from the file Cache
 * uses.
 */
package com.mivaren.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    public static SharedPreferences Instance(Context context) {
        return context.getSharedPreferences("TLKitPrefs", Context.MODE_PRIVATE);
    }
}
