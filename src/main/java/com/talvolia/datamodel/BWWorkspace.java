/*
 * Holds one workspace as read from JSON through Gson's SerializedName keys: app config,
 * authorization, client config, theme, the user's identity and a current-workspace flag. Only that
 * flag can be changed after loading. Workspaces sort by their theme's app name, and toString gives
 * a one-line summary of the key settings.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;
import com.mivaren.apis.objects.TLCloudArea;
import com.mivaren.apis.util.auth.TLAuthenticationHelpers;

import java.io.Serializable;

public class BWWorkspace implements Comparable<BWWorkspace>, Serializable
{
    @SerializedName("app")
    BWAppConfig appConfig;
    @SerializedName("authorization")
    Authentication authentication;
    @SerializedName("clientConfig")
    BWClientConfig clientConfig;
    @SerializedName("theme")
    Theme theme;
    @SerializedName("identityHuman")
    UserAccount userAccount;

    /**
     * Starts as FALSE, so a workspace reads as not current until setCurrentWorkspace changes it.
     */
    @SerializedName("currentWorkspace")
    Boolean isCurrentWorkspace = Boolean.FALSE;

    public BWAppConfig getAppConfig()
    {
        return appConfig;
    }

    public Authentication getAuthentication()
    {
        return authentication;
    }

    public BWClientConfig getClientConfig()
    {
        return clientConfig;
    }

    public Theme getTheme()
    {
        return theme;
    }

    public UserAccount getUserAccount()
    {
        return userAccount;
    }

    public Boolean isCurrentWorkspace()
    {
        return isCurrentWorkspace;
    }

    public void setCurrentWorkspace(Boolean currentWorkspace)
    {
        isCurrentWorkspace = currentWorkspace;
    }

    /**
     * Dereferences theme, appConfig, clientConfig, authentication and userAccount without null
     * checks, and does the same with the area from areaFromPersonalHost. If any of them is null,
     * this throws NullPointerException.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name: ").append(getTheme().getAppName());
        sb.append(", apiKey: ").append(getAppConfig().getApiKey());
        sb.append(", appId: ").append(getAppConfig().getId());
        TLCloudArea area = TLAuthenticationHelpers.areaFromPersonalHost(getAppConfig().getPersonalDataHost());
        sb.append(", area: ").append(area.toString());
        // SCORE_LAFARGE is chosen only for an exact "BW-IVMS" id. Any other value, including null,
        // gives SCORE_MIVAREN.
        ScoreType scoreType = ScoreType.SCORE_MIVAREN;
        if ("BW-IVMS".equals(getAppConfig().getScoringSystemTypeId())) {
            scoreType = ScoreType.SCORE_LAFARGE;
        }
        sb.append(", score: ").append(scoreType);
        sb.append(", defaultVehicleClass: ").append(getClientConfig().getDefaultVehicleClass());
        sb.append(", userId: ").append(getAuthentication().getId());
        sb.append(", isCustomer: ").append(getUserAccount().isCustomer());
        sb.append(", isSDKMonitoring: ").append(getUserAccount().isSdkMonitoring());

        return sb.toString();
    }

    /**
     * Case-sensitive lexicographic order of theme app names. Both workspaces need a non-null theme
     * and app name.
     */
    @Override
    public int compareTo(BWWorkspace other) {
        return theme.getAppName().compareTo(other.theme.getAppName());
    }
}
