/*
 * Holds the signed-in account's state in memory: the backend client configuration, the SDK client
 * configuration, extra identity fields, and flags for fleets and schedules. Subclasses fill the
 * protected fields, and readers get them through the getters. reset returns everything to the
 * signed-out values. The feedback checks all go through setting, which looks up keys in the SDK
 * configuration, not the backend one.
 */
package app.fleet;

import android.content.Context;

import app.core.SessionStore;

import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.apis.objects.TLClientConfigEntry;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWIdentityField;
import com.talvolia.datamodel.PageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app knows of the signed-in account: its client configuration, extra identity fields,
 * fleets and schedules, as the sign-in and the last sync gave them.
 */
public class ClientState {

    public final SessionStore session;

    protected final Context context;

    /**
     * config comes from the backend and sdkConfig from the SDK; the feedback lookups read only
     * sdkConfig.
     */
    protected BWClientConfig config;
    protected TLClientConfig sdkConfig;
    protected PageResult<BWIdentityField> extraFields;
    protected boolean fleets;
    protected boolean schedules;

    public ClientState(Context context) {
        // Only the application context is kept, so the state does not hold on to the screen that
        // created it.
        this.context = context.getApplicationContext();
        // This is the same SessionStore instance the rest of the app gets for this application.
        session = SessionStore.getInstance(context);
    }

    /**
     * The client configuration; null until the sign-in or a sync gave one.
     */
    public BWClientConfig getConfig() {
        return config;
    }

    /**
     * The account's extra identity fields; null until a sync gave them.
     */
    public PageResult getExtraFields() {
        return extraFields;
    }

    /**
     * The account belongs to at least one fleet.
     */
    public boolean hasFleets() {
        return fleets;
    }

    /**
     * At least one schedule applies to the account.
     */
    public boolean hasSchedules() {
        return schedules;
    }

    /**
     * True only when the SDK configuration has a feedbackEmail entry.
     */
    public boolean hasFeedbackEmail() {
        return getFeedbackEmail() != null;
    }

    /**
     * The feedback address of the client configuration; null when it gives none.
     */
    public String getFeedbackEmail() {
        return setting("feedbackEmail");
    }

    public boolean hasFeedbackPhone() {
        return setting("feedbackPhone") != null;
    }

    public boolean hasFeedbackForm() {
        return setting("feedbackForm") != null;
    }

    /**
     * Forgets the account's state (sign-out).
     */
    protected void reset() {
        // Everything goes back to the values a new instance starts with, so the getters answer as
        // they did before any sign-in.
        config = null;
        sdkConfig = null;
        extraFields = null;
        fleets = false;
        schedules = false;
    }

    protected void setExtraFields(List<BWIdentityField> fields) {
        // The list is copied, so later changes to the caller's list do not reach the stored
        // fields.
        extraFields = new PageResult<>(new ArrayList<>(fields));
    }

    /**
     * The app-wide client setting with the key; null when the SDK gave none.
     */
    private String setting(String key) {
        if (sdkConfig == null) {
            return null;
        }
        // A linear scan in which the first matching entry wins: with two feedbackEmail entries,
        // the first entry's value is returned.
        for (TLClientConfigEntry entry : sdkConfig.clientConfigEntries()) {
            if (key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
