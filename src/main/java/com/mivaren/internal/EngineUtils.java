/*
 * Thin helpers that run single engine calls through the shared executor, plus push-token delivery.
 * A push token is persisted in preferences and stays there until the engine confirms receipt, so
 * every CheckPushToken, such as the one in each ping, retries delivery. Boolean queries map a null
 * executor result to false, while WifiUploadDelay passes null through to its caller.
 */
package com.mivaren.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.internal.objects.TLData;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.util.Preferences;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.util.ArrayList;

public class EngineUtils {

    private static final String PREF_PUSH_TOKEN = "PUSH_TOKEN";

    private final EngineExecutor executor;

    public EngineUtils(EngineExecutor executor) {
        this.executor = executor;
    }

    public String DeviceId(Context context) {
        return TLData.DeviceId(context);
    }

    public boolean IsMonitoringTrips() {
        // A null result from the executor is reported as false.
        Boolean returnValue = executor.TLDoObject(engine -> engine.IsMonitoringTrips());
        if (returnValue == null)
            return false;
        return returnValue;
    }

    public boolean IsSynchronized() {
        Boolean returnValue = executor.TLDoObject(engine -> engine.IsSynchronized());
        if (returnValue == null)
            return false;
        return returnValue;
    }

    public void MonitorTrips(boolean shouldMonitor) {
        executor.TLDoVoid(engine -> engine.MonitorTrips(shouldMonitor));
    }

    public void QueryClientConfigs(TLQueryListener<ArrayList<TLClientConfig>> listener) {
        Handler handler = HandlerUtils.currentHandler();
        executor.TLQuery(listener, engine -> queryClientConfigsOnEngine(listener, handler, engine));
    }

    private static void queryClientConfigsOnEngine(
            TLQueryListener listener, Handler handler, ContextEngine engine) {
        engine.QueryClientConfigs(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    public void SetPushToken(Context context, String token) {

        if (context == null)
            return;

        // Null or empty tokens are ignored; a valid token overwrites any stored one and an upload
        // is attempted immediately.
        if (token != null && !token.isEmpty()) {
            SharedPreferences preferences = Preferences.Instance(context);
            preferences.edit().putString(PREF_PUSH_TOKEN, token).apply();
            CheckPushToken(context);
        }
    }

    public void CheckPushToken(Context context) {

        if (context == null)
            return;

        // Fetch stored push token
        final SharedPreferences preferences = Preferences.Instance(context);
        final String token = preferences.getString(PREF_PUSH_TOKEN, null);
        if (token == null)
            return;

        // Attempt to send latest token to engine
        Handler handler = HandlerUtils.currentHandler();
        TLCompletionListener internalListener = new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                // Removes the token only if it is still the one that was sent. Example: if A is
                // being sent while SetPushToken stores B, success for A leaves B stored for the
                // next attempt.
                String existingToken = preferences.getString(PREF_PUSH_TOKEN, null);
                if (token.equals(existingToken)) {
                    preferences.edit().remove(PREF_PUSH_TOKEN).apply();
                }
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                // Leave the token in preferences so we will try again on next ping
            }
        };

        executor.TLDispatch(internalListener, engine -> putPushTokenOnEngine(token, internalListener, handler, engine));
    }

    private static void putPushTokenOnEngine(
            String token, TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.PutPushToken(token, WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    public void SimulateCrash() {
        executor.TLDoVoid(engine -> engine.SimulateCrash());
    }

    public void WifiUploadDelay(int delay) {
        executor.TLDoVoid(engine -> setWifiUploadDelayOnEngine(delay, engine));
    }

    public Integer WifiUploadDelay() {
        // Returns null whenever the executor yields no value.
        return executor.TLDoObject(engine -> engine.WifiUploadDelay());
    }

    private static void setWifiUploadDelayOnEngine(int delay, ContextEngine engine) {
        engine.WifiUploadDelay(delay);
    }

}
