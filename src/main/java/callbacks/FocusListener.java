/*
 * Routes a view's focus changes to a handler picked by the index; the target must be the type that
 * index expects, or the cast throws.
 */
package callbacks;

import android.view.View;

import com.talvolia.view.PhoneNumberEditView;

/**
 * Focus listeners folded into one class; the index picks the handler.
 * 1: a phone number view's field, {@link PhoneNumberEditView#onFocusChanged}.
 */
public class FocusListener implements View.OnFocusChangeListener {
    private final int index;
    private final Object target;

    public FocusListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Other indexes ignore the change.
        if (index == 1) {
            PhoneNumberEditView.onFocusChanged((PhoneNumberEditView) target, hasFocus);
        }
    }
}
