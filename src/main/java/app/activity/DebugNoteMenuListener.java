/*
 * Logs the picked popup-menu entry's title under the tag DebugNote and confirms with a short
 * toast; the item's title is the whole note.
 */
package app.activity;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.mivaren.apis.util.TLDiag;
import com.talvolia.activities.SettingsActivity;
import com.tourmalinelabs.TLFleet.R;

/**
 * Writes the debug note the user picked to the SDK's diagnostics log and says it was sent.
 */
public class DebugNoteMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SettingsActivity activity;

    public DebugNoteMenuListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so a note
        // is always logged.
        TLDiag.i("DebugNote", String.valueOf(item.getTitle()));
        Toast.makeText(activity, R.string.debug_note_sent, Toast.LENGTH_SHORT).show();
        // Returning true marks the click as handled.
        return true;
    }
}
