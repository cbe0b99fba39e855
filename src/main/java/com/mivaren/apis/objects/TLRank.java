package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * An object that represents the statistical rank of a driver in an organization.
 */
public class TLRank extends TLBase
{
    /**
     * Constructor with a JSON string.
     * @param json A string with rank info JSON.
     */
    public TLRank(String json)
    {
        super(json);
    }

    /**
     * Constructor with a JSON object.
     * @param json An object with rank info or for test
     *             purposes, a minimal JSON object will be made.
     */
    public TLRank(JSONObject json)
    {
        super(json);
    }

    /**
     * The identifier for the group for ranking reference.
     * @return An identifier for the group.
     */
    public int GroupId()
    {
        // 0 is returned when groupId is absent.
        return jsonObj.optInt("groupId", 0);
    }

    /**
     * The position of a driver in the organization based on the
     * GHG emissions rating compared to other drivers in the organization.
     * @return The current ECO GHG rank in the organization.
     */
    public int RankEcoGHGPosition()
    {
        // 0 is returned when rankEcoGHG is absent, so 0 cannot be told apart from a missing rank.
        return jsonObj.optInt("rankEcoGHG", 0);
    }

    /**
     * The position of a driver in the organization based on the
     * eco-rating compared to other drivers in the organization.
     * @return The current ECO rank in the organization.
     */
    public int RankEcoPosition()
    {
        // 0 is returned when rankEco is absent.
        return jsonObj.optInt("rankEco", 0);
    }

    /**
     * The position of a driver in the organization based on the
     * safety-rating compared to other drivers in the organization.
     * @return The current safety rank in the organization.
     */
    public int RankSafetyPosition()
    {
        // 0 is returned when rankSafety is absent.
        return jsonObj.optInt("rankSafety", 0);
    }

    /**
     * The total number of drivers in the organization.
     * @return Total number of drivers in organization.
     */
    public int TotalDrivers()
    {
        // 0 is returned when totalDrivers is absent.
        return jsonObj.optInt("totalDrivers", 0);
    }
}
