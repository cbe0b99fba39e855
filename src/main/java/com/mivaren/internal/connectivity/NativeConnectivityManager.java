/*
 * Tracks internet-capable Wi-Fi and cellular networks through a system network callback and pushes
 * a connectivity summary to native listeners. Each callback event rescans every tracked network
 * and derives one ConnectivityInfo. InformListeners forwards that info only when connected or type
 * has changed. Listeners live in a TreeSet guarded by the lock, and Register sends the current
 * info to a new listener at once. The callback stays registered from the constructor until
 * OnDestroy or finalization.
 */
package com.mivaren.internal.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import com.mivaren.apis.util.TLDiag;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings({"JniMissingFunction", "unused", "RedundantSuppression"})
public final class NativeConnectivityManager {

    private static final String LOG_AREA = "NativeConnectivityManager";
    // Networks reported by onAvailable and not yet lost; checkCapabilities scans only this set.
    Set<Network> networks = new HashSet<>();
    private final ConnectivityManager connectivityManager;
    private final ReentrantLock lock;
    private final TreeSet<NativeConnectivityListener> listeners;
    private final NetCallBack networkCB;

    // Last info sent to listeners, which QueryInfo reads without the lock; it starts as not
    // connected with unknown type.
    private volatile ConnectivityInfo connectivityInfo;

    public NativeConnectivityManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        lock = new ReentrantLock();
        listeners = new TreeSet<>();
        networkCB = new NetCallBack();

        connectivityInfo = new ConnectivityInfo(false, ConnectivityInfo.TypeUnknown);
        // requesting only internet capable networks (no BLE, no ...)
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Adding both transports matches a network on either Wi-Fi or cellular, and the network
        // must also have the internet capability.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.registerNetworkCallback(builder.build(), networkCB);
    }

    public class NetCallBack extends ConnectivityManager.NetworkCallback {

        @SuppressLint("MissingPermission")
        private void checkCapabilities() {
            // The three flags are ORed over every network: any validated network sets connected,
            // and a transport counts only when that same network is validated.
            boolean internetReally = false;
            boolean internetCellular = false;
            boolean internetWifi = false;
            for (Network netw : networks) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(netw);
                // A network whose capabilities come back null is skipped.
                if (nc == null)
                    continue;

                boolean validated = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                boolean networkWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                boolean networkCellular = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

                internetReally |= validated;
                internetWifi |= validated && networkWifi;
                internetCellular |= validated && networkCellular;
            }
            int finalType = ConnectivityInfo.TypeUnknown;
            // Wi-Fi wins over cellular. With validated Wi-Fi and validated cellular, type is
            // TypeWifi (1); with only cellular validated, TypeCellular (0); with none, connected
            // is false and type is TypeUnknown (-1).
            if (internetWifi) {
                finalType = ConnectivityInfo.TypeWifi;
            } else if (internetCellular) {
                finalType = ConnectivityInfo.TypeCellular;
            }
            InformListeners(new ConnectivityInfo(internetReally, finalType));
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            // Capability and link changes add no network to the set, but validation may have
            // changed, so the summary is recomputed.
            checkCapabilities();
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
            checkCapabilities();
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            TLDiag.d(LOG_AREA, "onAvailable: " + network.hashCode());
            networks.add(network);
            checkCapabilities();
        }

        @Override
        public void onLost(@NonNull Network network) {
            TLDiag.d(LOG_AREA, "onLost: " + network.hashCode());
            networks.remove(network);
            checkCapabilities();
        }
    }

    public void OnDestroy() {
        connectivityManager.unregisterNetworkCallback(networkCB);
    }

    public ConnectivityInfo QueryInfo() {
        return connectivityInfo;
    }

    /**
     * @noinspection unused
     */
    public void Register(long nativeHandle) {
        NativeConnectivityListener nativeHolder = new NativeConnectivityListener(nativeHandle);
        // Adding to treeset = only ONCE the same object
        lock.lock();
        listeners.add(nativeHolder);
        int cnt = listeners.size();
        lock.unlock();
        // This runs after unlocking, so the new listener gets the current info immediately without
        // native code running under the lock.
        nativeHolder.OnChange(connectivityInfo);
        TLDiag.d(LOG_AREA, "Registering new listener " + cnt);
    }

    /**
     * @noinspection unused
     */
    public void Unregister(long nativeHandle) {
        // A fresh holder is built only to find the stored one, because remove matches by
        // compareTo, not by identity.
        NativeConnectivityListener nativeHolder = new NativeConnectivityListener(nativeHandle);
        // Removing from treeset
        lock.lock();
        listeners.remove(nativeHolder);
        int cnt = listeners.size();
        lock.unlock();
        TLDiag.d(LOG_AREA, "Unregistering listener " + cnt);
    }

    private void InformListeners(ConnectivityInfo connectivityInfo) {
        // Unchanged summaries stop here, so repeated callbacks for one network state reach native
        // code only once.
        if (this.connectivityInfo.equals(connectivityInfo))
            return;
        TLDiag.d(LOG_AREA, "InformListeners: " + connectivityInfo.connected + " type: " + connectivityInfo.type);
        this.connectivityInfo = connectivityInfo;
        lock.lock();
        for (NativeConnectivityListener listener : listeners) {
            listener.OnChange(connectivityInfo);
        }
        lock.unlock();
    }

    @Override
    public void finalize() throws Throwable {
        connectivityManager.unregisterNetworkCallback(networkCB);
        super.finalize();
    }
}
