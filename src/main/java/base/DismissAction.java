/*
 * Cancel handler for confirm dialogs; only index 6 runs the follow-up, so for any other index
 * cancelling simply closes the dialog.
 */
package base;

import android.content.DialogInterface;

/**
 * A confirm dialog's cancel (6: the vehicle picker closes without saving).
 */
public class DismissAction implements DialogInterface.OnClickListener {
    private final int index;
    private final Runnable then;

    public DismissAction(int index, Runnable then) {
        this.index = index;
        this.then = then;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (index == 6) {
            then.run();
        }
    }
}
