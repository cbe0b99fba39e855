package com.mivaren.apis.util.auth;

import android.content.Context;

import com.mivaren.apis.listeners.TLAuthenticationListener;
import com.mivaren.apis.objects.TLCloudArea;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.apis.util.TLDigest;
import com.mivaren.internal.auth.AuthenticationClient;
import com.mivaren.internal.http.HttpCallback;
import com.mivaren.internal.http.NativeHttpClient;
import com.mivaren.internal.util.Cache;
import com.mivaren.internal.util.HandlerUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of {@link TLAuthenticationManager}.
 * This implementation uses `easy-register` API calls for retrieving the token for authentication.
 */
public final class TLDefaultAuthenticationManager extends TLAuthenticationManager {

    public interface EasyRegisterCallback {
        void onSuccess(int identityId, boolean activated,String accessToken);
        void onFail(int statusCode, String message);
    }

    //region Members
    private static final String TAG = "DefaultAuthMgr";
    private static final String USER_KEY = "USER";
    private static final String ACTIVATED_KEY = "ACTIVATED";
    private static final String API_KEY = "API_KEY";
    private static final String TOKEN_KEY = "TOKEN";
    private static final String HOST_KEY = "HOST_KEY";
    private static final String HOST_PERSONAL_KEY = "HOST_PERSONAL_KEY";
    private static final String IDENTITY_ID_KEY = "IDENTITY_ID";

    /**
     * Passed to the client in place of a real token while the API key is not activated.
     */
    private static final String UNACTIVATED = "UNACTIVATED";

    private static final String LAST_ATTEMPT_KEY = "LAST_ATTEMPT";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day.
     */
    private static final long REACTIVATE_DELAY_MS = 24 * 60 * 60 * 1000L;

    /**
     * Internal cache
     */
    private final Cache cache;
    /**
     * Current auth result
     */
    private TLAuthenticationResult authResult;
    /**
     * Password set by user
     */
    private final String pass;
    //endregion

    //region Constructor
    /**
     * Constructor
     *
     * @param context   Context
     * @param apiKey    Api key
     * @param area      Api area
     * @param user      User ID
     * @param pass      User password
     * @param listener  Auth. status listener
     */
    public TLDefaultAuthenticationManager(Context context, String apiKey, TLCloudArea area, String user, String pass, TLAuthenticationListener listener) {
        super(listener);

        // The cache is built from the application context so it is not tied to the lifetime of the
        // Context that was passed in.
        Context applicationContext = context.getApplicationContext();
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("apiKey null or empty");
        }
        if (user == null || user.isEmpty()) {
            throw new IllegalArgumentException("user null or empty");
        }
        if (pass == null || pass.isEmpty()) {
            throw new IllegalArgumentException("password null or empty");
        }

        // The initial state is none. A later OnDestroy with state none but a different message
        // still counts as a change if equals compares the message.
        authResult = new TLAuthenticationResult(TLAuthenticationResult.State.none, "");
        cache = new Cache(applicationContext);

        // Compare with the signature stored if this auth manager has been previously used
        String host = TLAuthenticationHelpers.Host(applicationContext);
        String hostPersonal = TLAuthenticationHelpers.HostPersonal(applicationContext, area);
        // The stored signature is read here, before the setters below overwrite the cache, so this
        // compares the new credentials with the previous run. On first use the stored signature is
        // null and equals returns false, which is logged as a new user. Either branch only logs;
        // both continue the same way.
        if (UserSignature(apiKey, user).equals(UserSignature())) {
            // The null checks cover a cache with no stored hosts yet. A changed area or target for
            // the same user is only logged as an error; the new hosts are still stored below.
            if ((Host() != null && !host.equals(Host())) || (HostPersonal() != null && !hostPersonal.equals(HostPersonal()))) {
                TLDiag.e(TAG, "Area (US/EU) or Target (PROD/STAGE) have changed but user is the same!");
            }
            TLDiag.i(TAG, "Init AuthMgr with the same user");
        } else {
            TLDiag.i(TAG, "Init AuthMgr with a new user");
        }

        // Every construction resets the token, identity, last attempt and activation flag. The
        // first RetrieveToken therefore always calls easy-register, even for the same user.
        User(user);
        ApiKey(apiKey);
        Host(host);
        HostPersonal(hostPersonal);
        AccessToken(null);
        IdentityId(-1);
        LastAttempt(0L);
        Activated(true);

        TLDiag.i(TAG, "AuthMgr configuration: " + CurrentConfiguration(area));

        this.pass = pass;

        TLAuthenticationHelpers.initialize(context);
    }
    //endregion

    //region TLAuthenticationManager implementation
    @Override
    public final String UserSignature() {
        return UserSignature(ApiKey(), User());
    }

    /**
     * Generates a signature based on apiKey and user
     *
     * @param apiKey    API key
     * @param user      User ID
     * @return String representing the user signature
     */
    public static String UserSignature(String apiKey, String user) {
        // Lowercasing makes the signature case-insensitive, so "Key" and "bob" give the same
        // digest input, "key|bob", as "KEY" and "BOB". If either value is null the result is null.
        return (apiKey == null || user == null)
                ? null
                : TLDigest.Sha256(((apiKey + "|" + user).toLowerCase(Locale.US)));
    }

    /**
     * @see TLAuthenticationManager#User()
     */
    @Override
    public final String User() {
        return cache.GetString(USER_KEY);
    }

    /**
     * Set the user
     *
     * @param value user
     */
    private void User(String value) {
        cache.SetString(USER_KEY, value);
    }

    /**
     * Boolean that indicates if the token has been activated.
     *
     * @return boolean that indicates if the token has been activated
     */
    private boolean Activated() {
        return cache.GetBool(ACTIVATED_KEY);
    }

    /**
     * Set the activated state
     *
     * @param value boolean that indicates if the token has been activated
     */
    private void Activated(boolean value) {
        cache.SetBool(ACTIVATED_KEY, value);
    }

    /**
     * Return the identity ID
     *
     * @return The identity ID
     */
    private int IdentityId() {
        return cache.GetInt(IDENTITY_ID_KEY);
    }

    /**
     * Set the identity ID
     *
     * @param value The identity ID
     */
    private void IdentityId(int value) {
        cache.SetInt(IDENTITY_ID_KEY, value);
    }

    /**
     * Return the timestamp of the last attempt
     *
     * @return The timestamp of the last attempt
     */
    private long LastAttempt() {
        return cache.GetLong(LAST_ATTEMPT_KEY);
    }

    /**
     * Set the timestamp of the last attempt
     *
     * @param value The timestamp of the last attempt
     */
    private void LastAttempt(long value) {
        cache.SetLong(LAST_ATTEMPT_KEY, value);
    }

    /**
     * @return Milliseconds elapsed since the last registration attempt.
     */
    private long MsSinceLastAttempt() {
        long now = System.currentTimeMillis() ;
        long last = LastAttempt();
        return now - last;
    }

    /**
     * @return String which can be used to log changes in authentication state.
     */
    private String CurrentConfiguration(TLCloudArea area) {
        return "\nsig:" + UserSignature() +
                "\napiKey:" + ApiKey() +
                "\narea:" + area +
                "\nhost:" + Host() +
                "\nhostPersonal:" + HostPersonal() +
                "\n";
    }

    /**
     * @see TLAuthenticationManager#ApiKey()
     */
    @Override
    public final String ApiKey() {
        return cache.GetString(API_KEY);
    }

    /**
     * Sets the API key in internal cache
     *
     * @param value API key
     */
    private void ApiKey(String value) {
        cache.SetString(API_KEY, value);
    }

    /**
     * Gets the current access token
     *
     * @return Access token
     */
    @Override
    public synchronized final String AccessToken() {
        return cache.GetString(TOKEN_KEY);
    }

    /**
     * Sets the access token in internal cache
     *
     * @param value access token value
     */
    private void AccessToken(String value) {
        cache.SetString(TOKEN_KEY, value);
    }

    /**
     * Get the DNS host
     *
     * @return DNS host
     */
    @Override
    public final String Host() {
        return cache.GetString(HOST_KEY);
    }

    /**
     * Sets the DNS host in internal cache
     *
     * @param value DNS host
     */
    private void Host(String value) {
        cache.SetString(HOST_KEY, value);
    }

    /**
     * Gets the DNS personal host
     *
     * @return value Personal DNS host
     */
    @Override
    public final String HostPersonal() {
        return cache.GetString(HOST_PERSONAL_KEY);
    }

    /**
     * Sets the personal DNS host in internal cache
     *
     * @param value Personal DNS host
     */
    private void HostPersonal(String value) {
        cache.SetString(HOST_PERSONAL_KEY, value);
    }

    /**
     * @see TLAuthenticationManager#OnDestroy()
     */
    @Override
    public void OnDestroy() {
        // Reset auth to initial state
        OnUpdateStatus(new TLAuthenticationResult(TLAuthenticationResult.State.none, "logged out"));
    }

    /**
     * Stores the new result and notifies the listener on the main thread if it changed.
     */
    private void OnUpdateStatus(TLAuthenticationResult result) {
        // Relies on TLAuthenticationResult.equals. A result equal to the current one is dropped
        // and the listener is not called again, so repeated failures with the same message are
        // reported once.
        if (authResult.equals(result))
            return;
        // Stores a new instance built from result rather than the caller's object.
        authResult = new TLAuthenticationResult(result);
        // The listener is invoked asynchronously on the main thread, never inline on the calling
        // thread.
        HandlerUtils.mainHandler().post(() -> notifyUpdateState(result)
        );
    }

    /**
     * Proxy to notify the current state to the listener
     */
    private void notifyUpdateState(TLAuthenticationResult result) {
        listener.OnUpdateState(result);
    }

    /**
     * @see TLAuthenticationManager#OnInvalidToken(int, AuthenticationClient)
     */
    @Override
    public void OnInvalidToken(int statusCode, AuthenticationClient authClient) {
        AccessToken(null);
        RetrieveToken(authClient);
    }

    /**
     * @see TLAuthenticationManager#RetrieveToken(AuthenticationClient)
     */
    @Override
    public void RetrieveToken(AuthenticationClient client) {
        TLDiag.d(TAG, "Retrieving token, activated: " + Activated() + " last attempt: " + MsSinceLastAttempt());

        // Once the delay has passed, the code skips the cached-token branch below and calls
        // easy-register again.
        if (! Activated()) {
            // if activated was false during a previous state and values are saved, clearing the token
            // resets the state, so that `easy-register` is invoked again to check whether the apiKey is enabled again.
            AccessToken(null);
        }

        // With LastAttempt at 0, the elapsed time equals the current epoch milliseconds, which is
        // far above the delay. So a never-attempted registration is never deferred.
        if (! Activated() && MsSinceLastAttempt() < REACTIVATE_DELAY_MS) {
            // Check if to call easy-register if apiKey has not been activated (e.g. too many users on the same apiKey).
            // In this case, the registration is deferred 24 hours from the last attempt
            // to avoid continuous calls to the register.
            TLDiag.d(TAG, "Not activated and too soon since last try." );
            client.OnUpdateToken(IdentityId(), User(), UNACTIVATED);
            return;
        }

        if (AccessToken() != null) {
            TLDiag.d(TAG, "Returning cached token");
            client.OnUpdateToken(IdentityId(), User(), AccessToken());
            return;
        }

        TLDiag.d(TAG, "Calling easy-register");
        easyRegister(ApiKey(), HostPersonal(), User(), pass, new EasyRegisterCallback() {
            @Override
            public void onSuccess(int identityId, boolean activated, String accessToken) {
                TLDiag.d(TAG, "Register success returning token, activate " + activated);
                // State is written to the cache before the client is notified, so reads made from
                // OnUpdateToken see the new values. LastAttempt is stamped on every success,
                // activated or not, and the 24-hour deferral counts from this moment.
                AccessToken(accessToken);
                IdentityId(identityId);
                Activated(activated);
                LastAttempt(System.currentTimeMillis());

                if (Activated()) {
                    client.OnUpdateToken(IdentityId(), User(), accessToken);
                    OnUpdateStatus(new TLAuthenticationResult(TLAuthenticationResult.State.authenticated, "Authenticated"));
                } else {
                    client.OnUpdateToken(IdentityId(), User(), UNACTIVATED);

                    OnUpdateStatus(new TLAuthenticationResult(
                            TLAuthenticationResult.State.unactivated,
                            "Unactivated token, apiKey has reached its limit"));
                }
            }

            @Override
            public void onFail(int statusCode, String message) {
                TLDiag.e(TAG, "Register Failure: " + statusCode + ", " + message);
                // LastAttempt is not updated on failure, so the next RetrieveToken calls
                // easy-register again with no deferral.
                AccessToken(null);

                // On failure the client gets identity 0 and empty user and token, not the cached
                // values.
                client.OnUpdateToken(0, "", "");

                TLAuthenticationResult.State errorState = TLAuthenticationResult.State.unspecified_error;
                // Only 400, 401 and 403 have specific states. Any other code, including 200 with a
                // malformed body, maps to unspecified_error.
                switch (statusCode) {
                    case 400:
                        errorState = TLAuthenticationResult.State.invalid_credentials;
                        break;
                    case 401:
                        errorState = TLAuthenticationResult.State.pwd_expired;
                        break;
                    case 403:
                        errorState = TLAuthenticationResult.State.user_disabled;
                        break;
                }
                OnUpdateStatus(new TLAuthenticationResult(errorState, message));
            }
        });
    }
    //endregion

    /**
     * Calls the "/v1/identity-easy-register" service with the given credentials.
     *
     * @param apiKey    API key
     * @param host      personal host
     * @param user      user name
     * @param password  user password
     * @param callback  EasyRegisterCallback with the callback function
     */
    private void easyRegister(String apiKey, String host, String user, String password, final EasyRegisterCallback callback) {
        // If building the JSON fails, the request is still sent with an empty body.
        byte[] json = NativeHttpClient.EMPTY_BODY;
        try {
            JSONObject jobj = new JSONObject()
                    .put("username", user)
                    .put("password", password);

            // getBytes() uses the platform default charset, which on Android is UTF-8.
            json = jobj.toString().getBytes();
        } catch (JSONException e) {
            // Falls back to an empty body
        }

        NativeHttpClient client = NativeHttpClient.DefaultHttpClient();
        Context context = client.requireContext();

        client.Post(
                host + "/v1/identity-easy-register",
                NativeHttpClient.NO_PARAMS,
                TLAuthenticationHelpers.httpHeaders(context, apiKey),
                json,
                new HttpCallback() {
                    @Override
                    public void Call(int responseCode, String responseMessage, String responseBody, Map<String, List<String>> headers) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            if (responseCode == 200) {
                                // A 200 response missing any of these fields throws JSONException.
                                // That reaches onFail with responseCode 200.
                                int identityId = json.getInt("id");
                                String accessToken = json.getString("accessToken");
                                boolean activated = json.getBoolean("isClientActivated");
                                callback.onSuccess(identityId, activated, accessToken);
                            } else {
                                // The message under error is preferred; otherwise the raw body is
                                // passed on as the failure message.
                                JSONObject jerror = json.optJSONObject("error");
                                responseBody = jerror != null
                                        ? jerror.optString("message", responseBody)
                                        : responseBody;
                                callback.onFail(responseCode, responseBody);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is reported as is. An empty body is replaced
                            // with the exception text so the failure message is never empty.
                            if (responseBody.isEmpty())
                                responseBody = "JSONException: " + e;
                            TLDiag.e(TAG, responseBody);
                            callback.onFail(responseCode, responseBody);
                        }
                    }
                });
    }
}
