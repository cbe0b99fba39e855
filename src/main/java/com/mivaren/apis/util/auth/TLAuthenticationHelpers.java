package com.mivaren.apis.util.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.mivaren.apis.objects.TLCloudArea;
import com.mivaren.apis.objects.TLCloudTarget;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.http.HttpCallback;
import com.mivaren.internal.http.NativeHttpClient;
import com.mivaren.internal.objects.TLData;
import com.mivaren.internal.util.HandlerUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the cloud authentication endpoints: they pick hosts from the manifest target
 * and cloud area, build the shared headers, and turn HTTP replies into callbacks on the calling
 * thread.
 */
public final class TLAuthenticationHelpers {
    public static final String HOST_PRD_EU = "https://bw.eu.api.tl";
    public static final String HOST_PRD_US = "https://bw.api.tl";
    public static final String HOST_STG_EU = "https://bw-dev.eu.api.tl";
    public static final String HOST_STG_US = "https://bw-dev.api.tl";
    private static final String TAG = "TLAuthenticationHelpers";

    /**
     * Helper to get the host to make MT calls to
     *
     * @param context Context
     * @return The Host
     */
    public static String Host(Context context) {
        // Host ignores the area and always returns a US host; only HostPersonal takes the area
        // into account.
        TLCloudTarget target = Target(context);
        switch (target) {
            case STG:
                return HostSetting(target, TLCloudArea.US, HOST_STG_US);
            case PRD:
                return HostSetting(target, TLCloudArea.US, HOST_PRD_US);
            default:
                throw new RuntimeException("Unknown Target");
        }
    }

    /**
     * Helper to get the host to make Personal calls to
     *
     * @param context Context
     * @param area The TLCloudArea to generate the host for
     * @return The Host
     */
    public static String HostPersonal(Context context, TLCloudArea area) {
        TLCloudTarget target = Target(context);
        switch (target) {
            case STG:
                // A null area throws NullPointerException from the switch, before any request is
                // made.
                switch (area) {
                    case US:
                        return HostSetting(target, area, HOST_STG_US);
                    case EU:
                        return HostSetting(target, area, HOST_STG_EU);
                    default:
                        throw new RuntimeException("Unknown Area");
                }
            case PRD:
                switch (area) {
                    case US:
                        return HostSetting(target, area, HOST_PRD_US);
                    case EU:
                        return HostSetting(target, area, HOST_PRD_EU);
                    default:
                        throw new RuntimeException("Unknown Area");
                }
            default:
                throw new RuntimeException("Unknown Target");
        }
    }

    /**
     * The address a cloud host is reached at: the system property
     * "com.tourmalinelabs.host.TARGET.AREA" (e.g. com.tourmalinelabs.host.STG.EU) when it is set,
     * otherwise the host itself. Runs and tests here point it at the local account server.
     */
    private static String HostSetting(TLCloudTarget target, TLCloudArea area, String host) {
        return System.getProperty("com.tourmalinelabs.host." + target + "." + area, host);
    }

    /**
     * Helper to get the "Target" from package manifests
     *
     * @param context Context
     * @return The Target
     */
    public static TLCloudTarget Target(Context context) {
        ApplicationInfo info = getApplicationInfo(context);
        // Only a value exactly equal to STG's toString selects staging; a missing key or any other
        // value falls back to PRD.
        String value = info.metaData == null ? null : info.metaData.getString("com.tourmalinelabs.target");
        if (TLCloudTarget.STG.toString().equals(value)) {
            return TLCloudTarget.STG;
        }
        return TLCloudTarget.PRD;
    }

    /**
     * Helper to generate the cloud area from a personal host
     *
     * @param host The personal host
     * @return The area for the hosts
     */
    public static TLCloudArea areaFromPersonalHost(final String host) {
        // A null host is treated as the US area.
        if (host == null) return TLCloudArea.US;
        if (HOST_PRD_EU.endsWith(host)) return TLCloudArea.EU;
        if (HOST_STG_EU.endsWith(host)) return TLCloudArea.EU;
        if (HOST_PRD_US.endsWith(host)) return TLCloudArea.US;
        if (HOST_STG_US.endsWith(host)) return TLCloudArea.US;
        throw new RuntimeException("Unknown Host");
    }

    /**
     * Initialize the authentication helpers
     *
     * @param context provide android context
     */
    public static void initialize(Context context) {
        // Initialize http client with context.
        NativeHttpClient.InitDefaultHttpClient(context);
    }

    /**
     * The callback for TLAuthentication helper methods
     *
     * @param <T> The type of the Object that comes back on succeed
     */
    public interface RequestCallback<T> {
        void onFail(int statusCode, String message);
        void onSuccess(T object);
    }

    /**
     * API 33 added the ApplicationInfoFlags overload, and older devices use the int-flag form.
     * GET_META_DATA is required in both cases so that metaData is filled in for Target.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo info;
        if (Build.VERSION.SDK_INT >= 33) {
            info = getApplicationInfo33(context);
        } else {
            info = getApplicationInfoPre33(context);
        }
        return info;
    }

    @TargetApi(33)
    private static ApplicationInfo getApplicationInfo33(Context context) {
        ApplicationInfo info;
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException ex) {
            // Both failures become unchecked exceptions, so Target, Host and HostPersonal declare
            // no checked exceptions.
            throw new IllegalStateException("Failed to read package info missing");
        } catch (Exception ex) {
            throw new RuntimeException("Package manager has died", ex);
        }
        return info;
    }

    private static ApplicationInfo getApplicationInfoPre33(Context context) {
        ApplicationInfo info;
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getApplicationInfo(context.getPackageName(),
                 PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            throw new IllegalStateException("Failed to read package info missing");
        } catch (Exception ex) {
            throw new RuntimeException("Package manager has died", ex);
        }
        return info;
    }

    /**
     * The body must parse as JSON even for error statuses; a non-JSON body yields onFail(-1,
     * "Parsing error: ..."). Only 200 counts as success, so 201 or 204 go to onFail. Every
     * callback is posted to the handler.
     */
    public static void handleResponse(Handler handler, int statusCode, String statusMessage, String response, RequestCallback<JSONObject> callback) {
        JSONObject data;
        try {
            data = new JSONObject(response);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                handler.post(() -> callback.onSuccess(data));
            } else {
                // Prefer the error message from the response body when present
                JSONObject error = data.optJSONObject("error");
                if (error != null) {
                    // Example: a 401 with body {"error":{"message":"Bad password"}} gives
                    // onFail(401, "Bad password"); without error.message the HTTP status message
                    // is kept.
                    statusMessage = error.optString("message", statusMessage);
                }

                // Copied into finals because statusMessage was reassigned above, and the lambda
                // can only capture effectively final locals.
                final int code = statusCode;
                final String message = statusMessage;

                handler.post(() -> callback.onFail(code, message));
            }
        } catch (JSONException ex) {
            final String message = "Parsing error: " + ex;
            TLDiag.e(TAG, message);
            handler.post(() -> callback.onFail(-1, message));
        }
    }

    /**
     * Header names are sent exactly as written; sdkVersion is a fixed string, not read from the
     * build.
     */
    public static Map<String, String> httpHeaders(Context context, String APIKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("api-key", APIKey);
        headers.put("deviceUUID", TLData.DeviceId(context));
        headers.put("OSName", TLData.getOsName());
        headers.put("OSVersion", TLData.getOsVersion());
        headers.put("sdkVersion", "23.0.24051301");
        return headers;
    }

    /**
     * Authentication/login call for registered user accounts.
     *
     * @param APIKey String
     * @param area TLCloudArea   Cloud area of the personal host.
     * @param username String    Username identity associated with the call.
     * @param password String    Password given during registration.
     * @param callback Callback is called with success/failure.
     */
    public static void login(final String APIKey, final TLCloudArea area, final String username, final String password, final RequestCallback<JSONObject> callback) {
        // Captured before the asynchronous post so that handleResponse delivers the result on the
        // thread that called login.
        final Handler handler = HandlerUtils.currentHandler();
        // EMPTY_BODY stays only if building the JSON throws; a null username or password simply
        // leaves its key out, since JSONObject.put with a null value removes the key.
        byte[] parameters = NativeHttpClient.EMPTY_BODY;
        try {
            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("password", password);
            parameters = json.toString().getBytes();
        } catch (JSONException ignored) {
            /* These cannot happen */
        }
        NativeHttpClient httpClient = NativeHttpClient.DefaultHttpClient();
        // The context set through initialize serves both the target lookup and the device headers.
        Context context = httpClient.requireContext();
        // Personal logins go to the host for the given area, while the multi-tenant calls always
        // use Host.
        httpClient.Post(HostPersonal(context, area) + "/v1/identity-login",
                NativeHttpClient.NO_PARAMS,
                httpHeaders(context, APIKey),
                parameters, new HttpCallback() {
                        @Override
                        public void Call(int statusCode, String statusMessage, String response,
                                    Map<String, List<String>> headers) {
                    handleResponse(handler, statusCode, statusMessage, response, callback);
                }
            }
        );
    }

    /**
     * Multi-tenant authentication/login call for registered user accounts.
     *
     * @param APIKey String
     * @param username String   Username identity associated with the call.
     * @param password String   Password given during registration.
     * @param registrationToken String  Registration token
     * @param callback Callback is called with success/failure.
     */
    public static void loginMT(String APIKey, String username, String password, String registrationToken, RequestCallback<JSONObject> callback) {
        final Handler handler = HandlerUtils.currentHandler();
        byte[] parameters = NativeHttpClient.EMPTY_BODY;
        try {
            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("password", password);
            // When the token is null, the key is omitted rather than sent as JSON null.
            if (registrationToken != null) {
                json.put("registrationToken", registrationToken);
            }
            parameters = json.toString().getBytes();
        } catch (JSONException ignored) {
            /* These cannot happen */
        }
        NativeHttpClient httpClient = NativeHttpClient.DefaultHttpClient();
        Context context = httpClient.requireContext();
        httpClient.Post(Host(context) + "/v1/multi-tenant/identity-login",
                NativeHttpClient.NO_PARAMS,
                httpHeaders(context, APIKey),
                parameters, new HttpCallback() {
                @Override
                public void Call(int statusCode, String statusMessage, String response,
                                Map<String, List<String>> headers) {
                    handleResponse(handler, statusCode, statusMessage, response, callback);
                }
            }
        );
    }

    /**
     * Multi-tenant login/registration call with externally authenticated credentials.
     *
     * @param APIKey String
     * @param ssoType String   Type of the single sign-on provider.
     * @param ssoToken String  Token issued by the single sign-on provider.
     * @param registrationToken String  Registration token
     * @param callback Callback is called with success/failure.
     */
    public static void loginSSO(String APIKey, String ssoType, String ssoToken, String registrationToken, RequestCallback<JSONObject> callback) {
        final Handler handler = HandlerUtils.currentHandler();
        byte[] parameters = NativeHttpClient.EMPTY_BODY;
        try {
            JSONObject json = new JSONObject();
            json.put("ssoType", ssoType);
            json.put("ssoToken", ssoToken);
            if (registrationToken != null) {
                json.put("registrationToken", registrationToken);
            }
            parameters = json.toString().getBytes();
        } catch (JSONException ignored) {
            /* These cannot happen */
        }
        NativeHttpClient httpClient = NativeHttpClient.DefaultHttpClient();
        Context context = httpClient.requireContext();
        httpClient.Post(Host(context) + "/v1/multi-tenant/sso-identity-register",
                NativeHttpClient.NO_PARAMS,
                httpHeaders(context, APIKey),
                parameters, new HttpCallback() {
                @Override
                public void Call(int statusCode, String statusMessage, String response,
                                Map<String, List<String>> headers) {
                    handleResponse(handler, statusCode, statusMessage, response, callback);
                }
            }
        );
    }

    /**
     * Multi-tenant registration call for a new user account.
     *
     * @param APIKey String
     * @param authenticationRegisterRequest TLAuthenticationRegisterRequest
     * @param callback Callback is called with success/failure.
     */
    public static void registerMT(final String APIKey, final TLAuthenticationRegisterRequest authenticationRegisterRequest, final RequestCallback<JSONObject> callback) {
        final Handler handler = HandlerUtils.currentHandler();
        byte[] parameters = NativeHttpClient.EMPTY_BODY;
        try {
            JSONObject json = new JSONObject();
            // Only non-null fields are sent, so a withExternalId request carries no username key
            // and a withUsername request carries no externalId key.
            if (authenticationRegisterRequest.getExternalId() != null) {
                json.put("externalId", authenticationRegisterRequest.getExternalId());
            }
            if (authenticationRegisterRequest.getUsername() != null) {
                json.put("username", authenticationRegisterRequest.getUsername());
            }
            if (authenticationRegisterRequest.getPassword() != null) {
                json.put("password", authenticationRegisterRequest.getPassword());
            }
            if (authenticationRegisterRequest.getFirstName() != null) {
                json.put("firstName", authenticationRegisterRequest.getFirstName());
            }
            if (authenticationRegisterRequest.getLastName() != null) {
                json.put("lastName", authenticationRegisterRequest.getLastName());
            }
            if (authenticationRegisterRequest.getLanguageId() != null) {
                json.put("languageId", authenticationRegisterRequest.getLanguageId());
            }
            if (authenticationRegisterRequest.getRegistrationToken() != null) {
                json.put("registrationToken", authenticationRegisterRequest.getRegistrationToken());
            }
            parameters = json.toString().getBytes();
        } catch (JSONException ignored) {
            /* These cannot happen */
        }
        NativeHttpClient httpClient = NativeHttpClient.DefaultHttpClient();
        Context context = httpClient.requireContext();
        httpClient.Post(Host(context) + "/v1/multi-tenant/identity-register",
                NativeHttpClient.NO_PARAMS,
                httpHeaders(context, APIKey),
                parameters, new HttpCallback() {
                @Override
                public void Call(int statusCode, String statusMessage, String response,
                                Map<String, List<String>> headers) {
                    handleResponse(handler, statusCode, statusMessage, response, callback);
                }
        }
        );
    }

    /**
     * Utility method to request a password reset for a user.
     *
     * @param APIKey String
     * @param area TLCloudArea Cloud area of the personal host.
     * @param username  String  Username identity associated with the call.
     * @param callback Callback is called with success/failure.
     */
    public static void sendPasswordReset(final String APIKey, final TLCloudArea area, final String username, final RequestCallback<JSONObject> callback) {
        final Handler handler = HandlerUtils.currentHandler();
        byte[] parameters = NativeHttpClient.EMPTY_BODY;
        try {
            JSONObject json = new JSONObject();
            json.put("username", username);
            parameters = json.toString().getBytes();
        } catch (JSONException ignored) {
            /* These cannot happen */
        }
        NativeHttpClient httpClient = NativeHttpClient.DefaultHttpClient();
        Context context = httpClient.requireContext();
        // Like login, the reset uses the area-specific personal host.
        httpClient.Post(HostPersonal(context, area) + "/v1/identity-send-password-reset",
                NativeHttpClient.NO_PARAMS,
                httpHeaders(context, APIKey),
                parameters, new HttpCallback() {
                @Override
                public void Call(int statusCode, String statusMessage, String response,
                                Map<String, List<String>> headers) {
                    handleResponse(handler, statusCode, statusMessage, response, callback);
                }
            }
        );
    }
}
