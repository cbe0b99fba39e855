/*
 * Keeps the signed-in session in a private preferences file named session, with one store per
 * application context. signIn fills the file and clear empties it. Each getter reads the
 * preferences when called, so it reflects the last write. The user's names are also held in
 * fields: they are loaded when the store is made and kept in step by signIn and clear. Static
 * helpers check an e-mail and a password before a sign-in is tried.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.talvolia.datamodel.BWWorkspace;

/**
 * The signed-in session, kept in the app's private preferences so it outlives the process.
 */
public class SessionStore {

    private static SessionStore instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    /**
     * The user's names; null when the sign-in gave none. Readers lock the store.
     */
    public String firstName;
    public String lastName;

    private SessionStore(Context context) {
        // Only the application context is held, so the single instance can outlive any activity
        // that asked for it.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("session", Context.MODE_PRIVATE);
        firstName = prefs.getString("firstName", null);
        lastName = prefs.getString("lastName", null);
    }

    /**
     * The store of the application (one per process).
     */
    public static synchronized SessionStore getInstance(Context context) {
        // Application contexts are compared by reference: the same application always gets back
        // the same instance, and a different one gets a fresh store.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    /**
     * True for a non-empty, well-formed e-mail address.
     */
    public static boolean isValidEmail(String email) {
        // Patterns.EMAIL_ADDRESS must match the whole string. The null and empty checks come
        // first, so the matcher never sees null.
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for a password of at least six characters.
     */
    public static boolean isValidPassword(String password) {
        // Only the length is checked: "abcdef" passes, "abcde" fails, and null fails.
        return password != null && password.length() >= 6;
    }

    /**
     * Stores a successful sign-in: the identity and password it used, the access token and the
     * workspace the backend answered with. A managed account is one signed in for another app
     * (deep link).
     */
    public synchronized void signIn(String identity, String password, String accessToken,
                                    BWWorkspace workspace, String first, String last, boolean managed) {
        // The fields and the preferences are set together under the store's lock, so a reader that
        // holds the lock sees names that match the stored session.
        firstName = first;
        lastName = last;
        // All keys go into one edit, so the stored session is replaced as a whole. workspace must
        // not be null, because its authentication, app config and user account are all read.
        prefs.edit()
                .putString("identity", identity)
                .putString("password", password)
                .putString("token", accessToken)
                .putLong("userId", workspace.getAuthentication().getId())
                .putString("consumerId", workspace.getAppConfig().getId())
                .putString("apiKey", workspace.getAppConfig().getApiKey())
                .putBoolean("customer", workspace.getUserAccount().isCustomer())
                .putBoolean("managed", managed)
                .putString("firstName", first)
                .putString("lastName", last)
                .apply();
    }

    /**
     * Forgets the session.
     */
    public synchronized void clear() {
        firstName = null;
        lastName = null;
        // Removes every key of the session file, including the token and the ids, so isLoggedIn
        // becomes false and getUserId returns 0.
        prefs.edit().clear().apply();
    }

    public boolean isLoggedIn() {
        // Signed in means an identity is stored; clearing only the token does not sign the user
        // out.
        return getIdentity() != null;
    }

    public boolean isSignedIn() {
        // isSignedIn, getUserName and getAccountName give the same answers as isLoggedIn and
        // getIdentity.
        return isLoggedIn();
    }

    /**
     * The identity (user name) signed in with; null when nobody is signed in.
     */
    public String getIdentity() {
        return prefs.getString("identity", null);
    }

    public String getUserName() {
        return getIdentity();
    }

    public String getAccountName() {
        return getIdentity();
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void clearToken() {
        // Drops only the token and keeps the identity and the password.
        prefs.edit().remove("token").apply();
    }

    /**
     * The identity id of the signed-in user, 0 when nobody is signed in.
     */
    public long getUserId() {
        return prefs.getLong("userId", 0);
    }

    /**
     * A key for data kept per user.
     */
    public String getUserKey() {
        // Gives "0" when nobody is signed in, so every signed-out state uses the same key.
        return String.valueOf(getUserId());
    }

    /**
     * The id of the app (consumer) the workspace belongs to.
     */
    public String getConsumerId() {
        return prefs.getString("consumerId", null);
    }

    public String getApiKey() {
        return prefs.getString("apiKey", null);
    }

    /**
     * Signed in for another app through a deep link.
     */
    public boolean isManagedAccount() {
        return prefs.getBoolean("managed", false);
    }

    /**
     * A customer identity: it may look, not manage.
     */
    public boolean isRestricted() {
        return prefs.getBoolean("customer", false);
    }

    /**
     * The account holder, as opposed to a customer.
     */
    public boolean isOwner() {
        // False when nobody is signed in, even though isRestricted then also reads false.
        return isLoggedIn() && !isRestricted();
    }
}
