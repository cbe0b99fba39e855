package com.mivaren.apis.objects;

import org.json.JSONException;

/**
 * A comment with its creator, its subject vehicle and its resolution state.
 */
public class TLComment extends TLBase {

    private final static String TAG = "TLComment";

    /**
     * Private, so only code inside this class can construct a comment.
     */
    private TLComment(String commentJson) {
        super(commentJson);
    }

    /**
     * @return string body of comment
     */
    public String Body() {
        return optString(jsonObj, "body", "");
    }

    /**
     * @return the TLIdentityHuman of the commentor
     */
    public TLIdentityHuman CreatorIdentity() {
        try {
            // A missing or non-object "creatorIdentity" yields an identity built from "{}" instead
            // of null, unlike the identity getters of TLFeeaEvent.
            return new TLIdentityHuman(jsonObj.getJSONObject("creatorIdentity"));
        } catch (JSONException e) {
            return new TLIdentityHuman("{}");
        }
    }

    /**
     * @return the id of the TLIdentityHuman of the commentor
     */
    public int CreatorIdentityId() {
        // Returns 0 when absent. It is not checked against CreatorIdentity().
        return jsonObj.optInt("creatorIdentityId");
    }

    /**
     * @return indication of the comment is resolved
     */
    public boolean IsResolved() {
        return jsonObj.optBoolean("isResolved", false);
    }

    /**
     * @return the TLIdentityVehicle of the vehicle the comment is about
     */
    public TLIdentityVehicle SubjectIdentity() {
        try {
            return new TLIdentityVehicle(jsonObj.getJSONObject("subjectIdentity"));
        } catch (JSONException e) {
            // Same empty-object fallback as CreatorIdentity, so callers never get null here.
            return new TLIdentityVehicle("{}");
        }
    }

    /**
     * @return the id of the vehicle the comment is about
     */
    public int SubjectIdentityId() {
        return jsonObj.optInt("subjectIdentityId");
    }


    /**
     * @return timestamp of the comment
     */
    public long Time() {
        return getTimeStamp("time","timeZone");
    }

}
