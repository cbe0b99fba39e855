package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * Stand-in for ChatKit's IMessage (com.stfalcon.chatkit, not served by any registry): a message as
 * the message holders show it. Only the members the holders call.
 */
public interface IMessage {
    String getText();

    Date getCreatedAt();
}
