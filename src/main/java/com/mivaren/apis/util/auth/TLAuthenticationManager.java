package com.mivaren.apis.util.auth;

import com.mivaren.apis.listeners.TLAuthenticationListener;
import com.mivaren.internal.auth.AuthenticationClient;

/**
 * The base class that handles the authentication mechanism for making cloud API calls.<br/>
 * <br/>
 * Extending classes implement token retrieval, invalid token handling and provide the
 * credentials and hosts used for the calls.
 */
public abstract class TLAuthenticationManager {
    /**
     * Listener object that will receive authentication events.
     */
    protected final TLAuthenticationListener listener;

    /**
     * @param listener for auth callbacks.
     */
    public TLAuthenticationManager(TLAuthenticationListener listener) {
        // Set once and never replaced; subclasses report authentication events through it.
        this.listener = listener;
    }

    /**
     * Get an access token string.
     *
     * @return String access token.
     */
    public abstract String AccessToken();

    /**
     * Get the cloud API key string.
     *
     * @return String api key.
     */
    public abstract String ApiKey();

    /**
     * Get the cloud host to connect to.
     *
     * @return String cloud host.
     */
    public abstract String Host();

    /**
     * Get the cloud host used for personal accounts.
     *
     * @return String cloud host.
     */
    public abstract String HostPersonal();
    

    /**
     * This method is called to (re)request an authentication token string.
     *
     * @param handler the native method continuation handler
     */
    public abstract void RetrieveToken(AuthenticationClient handler);

    /**
     * This method is called when the token is invalid.
     *
     * @param flags Authentication behavior parameters.
     * @param remoteClient the native method continuation handler
     */
    public abstract void OnInvalidToken(int flags, AuthenticationClient remoteClient);
    
    /**
     * Get the user string.
     *
     * @return String user.
     */
    public abstract String User();

    /**
     * Get the user signature string.
     *
     * @return String user signature.
     */
    public abstract String UserSignature();

    /**
     * Destroy this auth
     */
    public abstract void OnDestroy();
}
