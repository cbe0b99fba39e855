/*
 * Forwards changes in the device's active network to native listeners, which are identified by
 * long handles, through one connectivity broadcast receiver. Register and Unregister change the
 * listener set under a shared lock. The receiver is installed when the set goes from empty to one
 * entry and removed when it becomes empty again. Each broadcast re-reads the active network with
 * QueryInfo and hands the result to every listener in set order.
 */
package com.mivaren.connectivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.mivaren.context.Diag;
import com.mivaren.cpu.CpuManager;

import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("WeakerAccess")
public class NativeConnectivityManager {
  private static final String LOG_AREA = "NativeConnectivityManager";

  private final ConnectivityManager connectivityManager;
  private final Context ctx;
  private final CpuManager cpuMgr;
  private final ReentrantLock lock = new ReentrantLock();
  /**
   * TreeSet keeps listeners ordered and refuses a listener that compares equal to one already
   * present, and add then returns false.
   */
  private final TreeSet<NativeConnectivityListener> listeners = new TreeSet<>();
  private BroadcastReceiver connectivityReceiver = null;

  public NativeConnectivityManager(@NonNull Context ctx, CpuManager cpuMgr) {
    this.ctx = ctx;
    connectivityManager =
        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.cpuMgr = cpuMgr;
  }

  /**
   * Holds the lock for the whole loop so Register and Unregister cannot change the set
   * mid-iteration. The CPU manager lock tagged "Connectivity update" is held for the same span.
   */
  private void InformListeners(@NonNull ConnectivityInfo info) {
    lock.lock();
    cpuMgr.acquireLock("Connectivity update");
    for (NativeConnectivityListener l : listeners) {
      l.OnChange(info);
    }
    cpuMgr.releaseLock("Connectivity update");
    lock.unlock();
  }

  /**
   * Called only from Register, under the lock. Unregistering first means a repeated call never
   * leaves two receivers installed.
   */
  private void RegisterWithConnMgr() {
    // Unregister current receiver (probably already isn't)
    UnregisterWithConnMgr();

    connectivityReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            InformListeners(QueryInfo());
          }
        };

    ctx.registerReceiver(
        connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
  }

  private void UnregisterWithConnMgr() {
    if (connectivityReceiver != null) {
      ctx.unregisterReceiver(connectivityReceiver);
      connectivityReceiver = null;
    }
  }

  public void OnDestroy() {
    UnregisterWithConnMgr();
  }

  @SuppressLint("HardwareIds")
  public @NonNull ConnectivityInfo QueryInfo() {
    ConnectivityInfo info = new ConnectivityInfo();
    // With no system service, every field keeps its ConnectivityInfo default. The same holds when
    // no network is active.
    if (this.connectivityManager == null) return info;
    final NetworkInfo ni = this.connectivityManager.getActiveNetworkInfo();
    if (ni != null) {
      info.type = ni.getType();
      info.connected = ni.isConnected();
    }
    return info;
  }

  public void Register(long listenerPtr) {
    NativeConnectivityListener l = new NativeConnectivityListener(listenerPtr);
    lock.lock();
    boolean added = listeners.add(l);
    Diag.d(LOG_AREA, "Registering new listener " + listeners.size());

    // Only the add that makes the set's size one installs the receiver; later adds just join the
    // set.
    if (added && listeners.size() == 1) {
      Diag.d(LOG_AREA, "Registering with connection manager.");
      RegisterWithConnMgr();
    }
    lock.unlock();
  }

  public void Unregister(long listenerPtr) {
    NativeConnectivityListener l = new NativeConnectivityListener(listenerPtr);
    lock.lock();
    boolean removed = listeners.remove(l);
    Diag.d(LOG_AREA, "Unregistering listener " + listeners.size());

    // Only a removal that empties the set tears down the receiver. Removing an unknown handle
    // changes nothing.
    if (removed && listeners.size() == 0) {
      Diag.d(LOG_AREA, "Unregistering with connection manager.");
      UnregisterWithConnMgr();
    }
    lock.unlock();
  }
}
