/*
 * Wraps a JSON object and exposes its chatId field, which optInt returns as 0 when missing.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLChatContact extends TLBase {
    public TLChatContact(String jsonStr) {
       super(jsonStr);
    }

    public int ChatId() {
        return jsonObj.optInt("chatId");
    }


    public TLChatContact(JSONObject jsonObj) {
        super(jsonObj);
    }

}
