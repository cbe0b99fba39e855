/*
 * Swaps the dashboard's Bluetooth icon between its on and off drawables as connection-state
 * broadcasts arrive. The receiver writes straight into the owning fragment's bluetoothIcon view,
 * so that view must exist whenever a broadcast can be delivered.
 */
package app.job.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.tourmalinelabs.TLFleet.R;

public class BluetoothStateReceiver extends BroadcastReceiver {
    public final DashboardFragment owner;
    
    public BluetoothStateReceiver(final DashboardFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent or a null action is ignored, and so is any action other than the two
        // matched below; in each of these cases the icon keeps its current drawable.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED")) {
            this.owner.bluetoothIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btle_on));
        }
        else if (action.equals("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED")) {
            this.owner.bluetoothIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btle_off));
        }
    }
}
