/*
 * Completion listener for a toggle save; the input and index are stored but neither handler reads
 * them, and OnFail drops the error code and message.
 */
package callbacks;

import com.mivaren.apis.listeners.TLCompletionListener;

/**
 * The outcome of saving a toggle's value (index 0: a TriState's choice). The toggle already shows
 * the new value, so neither outcome changes it.
 */
public class UpdateCallback implements TLCompletionListener {
    private final ToggleInput input;
    private final int index;

    public UpdateCallback(ToggleInput input, int index) {
        this.input = input;
        this.index = index;
    }

    @Override
    public void OnSuccess() {
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
    }
}
