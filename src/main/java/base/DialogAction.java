/*
 * OK handler for confirm dialogs: for index 6 it first saves the vehicle picker's selection, and
 * then it always runs the follow-up action, whatever the index.
 */
package base;

import android.content.DialogInterface;

import fragments.SelectVehiclesFragment;

/**
 * A confirm dialog's OK (6: the vehicle picker saves its selection), then the screen's action.
 */
public class DialogAction implements DialogInterface.OnClickListener {
    private final int index;
    private final Object target;
    private final Runnable then;

    public DialogAction(int index, Object target, Runnable then) {
        this.index = index;
        this.target = target;
        this.then = then;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (index == 6) {
            ((SelectVehiclesFragment) target).saveSelection();
        }
        // Runs after the save, so the follow-up sees the saved selection.
        then.run();
    }
}
