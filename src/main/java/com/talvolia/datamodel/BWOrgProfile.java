/*
 * Holds an organisation profile's id, name, external id and job title, copied from a TLOrgProfile.
 * The text fields are served as display strings where a null or empty value becomes either an
 * empty string or the localized NA string.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLOrgProfile;
import com.tourmalinelabs.TLFleet.R;

import java.io.Serializable;

@SuppressWarnings("unused")
public class BWOrgProfile implements Serializable {
    private String      jobTitle;
    private String      externalId;
    private int         orgId;
    private String      orgName;

    /**
     * Leaves name, external id and job title null. Their OrEmpty and OrNa getters then fall back,
     * while getOrgName returns null.
     */
    public BWOrgProfile(int orgId) {
        this.orgId = orgId;
    }

    public BWOrgProfile(TLOrgProfile op) {
        orgId       = op.OrgId();
        orgName     = op.OrgName();
        externalId  = op.ExternalId();
        jobTitle    = op.JobTitle();
    }

    /**
     * Turns null or empty into "", so callers can concatenate or compare without a null check.
     */
    private String sanitizeEmpty(Context context, String raw) {
        return (raw == null || raw.isEmpty()) ? "" : raw;
    }

    /**
     * Needs a live Context because the fallback text comes from string resources.
     */
    private String sanitizeNa(Context context, String raw) {
        return (raw == null || raw.isEmpty()) ?
                context.getString(R.string.NA) :
                raw;
    }

    public String getExternalIdOrEmpty(Context context) {
        return sanitizeEmpty(context, externalId);
    }

    public String getExternalIdOrNa(Context context) {
        return sanitizeNa(context, externalId);
    }

    public String getJobTitleOrEmpty(Context context) {
        return sanitizeEmpty(context, jobTitle);
    }

    public String getJobTitleOrNa(Context context) {
        return sanitizeNa(context, jobTitle);
    }

    public int getOrgId() {return orgId;}

    public String getOrgName() {return orgName;}

    public void setJobTitle(String jobTitle) {this.jobTitle = jobTitle;}
}
