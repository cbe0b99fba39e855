/*
 * Carries a screen's saved Bundle as one immutable value to the code that restores its state.
 */
package state;

import android.os.Bundle;

/**
 * The state a screen saved before it was recreated; its bundle is null on a first start.
 */
public class ScreenState {
    public final Bundle bundle;

    public ScreenState(Bundle bundle) {
        this.bundle = bundle;
    }
}
