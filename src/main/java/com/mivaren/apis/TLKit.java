/*
 * A static facade over the EngineManager singleton: every method looks up EngineManager.Instance()
 * and forwards to it, so all callers share one engine state. Init and Destroy begin and end the
 * engine's life, IsInitialized reports it, and the accessors return the fleet, activity and
 * location managers and the engine utilities.
 */
package com.mivaren.apis;

import android.content.Context;

import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLDeviceCapabilityListener;
import com.mivaren.apis.listeners.TLKitDestroyListener;
import com.mivaren.apis.listeners.TLKitSyncListener;
import com.mivaren.apis.objects.TLLaunchOptions;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.util.auth.TLAuthenticationManager;
import com.mivaren.internal.EngineManager;
import com.mivaren.internal.EngineUtils;

/**
 * The SDK's static facade: starts and stops the engine and hands out its managers.
 */
public final class TLKit {

    /**
     * Private so the class is used only through its static methods.
     */
    private TLKit() {
    }

    public static void Init(Context context,
                            String reason,
                            TLAuthenticationManager authManager,
                            TLMonitoringMode monitoringMode,
                            TLLaunchOptions launchOptions,
                            TLDeviceCapabilityListener capabilityListener,
                            TLKitSyncListener syncListener,
                            TLCompletionListener listener) {
        EngineManager.Instance().Init(context, reason, authManager, monitoringMode, launchOptions,
                capabilityListener, syncListener, listener);
    }

    public static void Destroy(TLKitDestroyListener listener) {
        EngineManager.Instance().Destroy(listener);
    }

    public static boolean IsInitialized() {
        return EngineManager.Instance().IsInitialized();
    }

    /**
     * Each accessor goes through the singleton on every call and returns whatever EngineManager
     * holds at that moment; nothing is cached here.
     */
    public static TLFleetManager TLFleetManager() {
        return EngineManager.Instance().FleetManager();
    }

    public static TLActivityManager ActivityManager() {
        return EngineManager.Instance().ActivityManager();
    }

    public static TLLocationManager LocationManager() {
        return EngineManager.Instance().LocationManager();
    }

    public static EngineUtils EngineUtils() {
        return EngineManager.Instance().EngineUtils();
    }
}
