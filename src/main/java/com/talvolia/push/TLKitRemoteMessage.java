/*
 * Parses the JSON held in a push message's "tlkit" data entry with Gson and maps its type string
 * onto MessageType, with anything unrecognised becoming UNKNOWN.
 */
package com.talvolia.push;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class TLKitRemoteMessage {
  public enum MessageType {
    UNKNOWN,
    ONDUTY_EVENT,
  }

  /**
   * Gson fills this from the JSON "type" field; if the field is absent, the initial empty string
   * remains and maps to UNKNOWN.
   */
  private String type = "";

  public MessageType getType() {
    return typeInternal;
  }

  private MessageType typeInternal = MessageType.UNKNOWN;

  private TLKitRemoteMessage() { }

  public static TLKitRemoteMessage newInstance(RemoteMessage remoteMessage) {
    String messageJson = remoteMessage.getData().get("tlkit");
    if (messageJson == null) { return null; }

    Gson gson = new GsonBuilder().create();
    TLKitRemoteMessage message = gson.fromJson(messageJson, TLKitRemoteMessage.class);
    if (message == null) { return null; }

    // Every branch assigns typeInternal, so any typeInternal value present in the JSON is
    // overwritten.
    switch (message.type) {
      case "ONDUTY_EVENT":
        message.typeInternal = MessageType.ONDUTY_EVENT;
        break;
      default:
        message.typeInternal = MessageType.UNKNOWN;
        break;
    }

    return message;
  }
}
