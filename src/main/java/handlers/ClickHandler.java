/*
 * Serves as a click listener whose behavior depends on the index it is given. Only index 6 is
 * handled; other indexes do nothing.
 */
package handlers;

import android.view.View;
import android.widget.Button;

import com.talvolia.view.TriState;

/**
 * Click listeners folded into one class; the index picks the handler.
 * 6: a TriState's buttons: the clicked one becomes the selected one and the observers get its text.
 */
public class ClickHandler implements View.OnClickListener {
    private final int index;
    private final Object target;

    public ClickHandler(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        if (index == 6) {
            TriState triState = (TriState) target;
            // Exactly the clicked toggle becomes selected, and the other two are deselected.
            triState.firstToggle.setSelected(v == triState.firstToggle);
            triState.secondToggle.setSelected(v == triState.secondToggle);
            triState.thirdToggle.setSelected(v == triState.thirdToggle);
            // The clicked button's text is passed to TriState.applyState, along with true.
            TriState.applyState(triState, ((Button) v).getText().toString(), true);
        }
    }
}
