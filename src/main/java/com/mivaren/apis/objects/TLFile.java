package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLFile extends TLBase {

    public TLFile() {
    }

    public TLFile(String fileAsJson) {
        super(fileAsJson);
    }

    public TLFile(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * File Content type
     *
     * @return the File Content type or empty string
     */
    public String ContentType() {
        // Returns "" when absent, as do Title and Url.
        return optString(jsonObj, "contentType", "");
    }

    /**
     * File ID
     *
     * @return the ID of the file or 0 if none set
     */
    public Long Id() {
        // Boxed, but never null: optLong gives 0 when absent.
        return jsonObj.optLong("id");
    }

    /**
     * File Title
     *
     * @return the File Title text or empty string
     */
    public String Title() {
        return optString(jsonObj, "title", "");
    }

    /**
     * File URL
     *
     * @return the URL of the file or empty string
     */
    public String Url() {
        return optString(jsonObj, "url", "");
    }
}
