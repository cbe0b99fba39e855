/*
 * Holds what saving one toggle needs: its context, the store, the three keys and the currently
 * selected value. The keys are final while selectedValue is public and mutable, so code applying a
 * change updates it directly. Store.update receives the old and new values together with the
 * UpdateCallback that learns the outcome.
 */
package callbacks;

import android.content.Context;

/**
 * A three-way value (or null for "Neither") saved under three keys through a store.
 */
public class ToggleInput {
    /** Saves a changed value: the three keys, the previous value and the new one. */
    public interface Store {
        void update(String firstKey, String secondKey, String thirdKey, String oldValue, String newValue,
                UpdateCallback callback);
    }

    private final Context context;
    private final Store store;
    public final String firstKey, secondKey, thirdKey;
    public String selectedValue;

    public ToggleInput(Context context, Store store, String firstKey, String secondKey, String thirdKey,
            String selectedValue) {
        this.context = context;
        this.store = store;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.thirdKey = thirdKey;
        this.selectedValue = selectedValue;
    }

    public Context getContext() {
        return context;
    }

    public Store getStore() {
        return store;
    }
}
