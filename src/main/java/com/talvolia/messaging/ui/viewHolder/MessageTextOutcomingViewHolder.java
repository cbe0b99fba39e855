/*
 * Outgoing text message holder that keeps the chat library's default binding and only sets the
 * time label to the Lato regular font.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import app.util.FontLoader;

import com.stfalcon.chatkit.messages.MessageHolders;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MessageTextOutcomingViewHolder extends MessageHolders.OutcomingTextMessageViewHolder {
  public MessageTextOutcomingViewHolder(View itemView, Object payload) {
    super(itemView, payload);
    Typeface lato = FontLoader.load(itemView.getContext(), "fonts/Lato-Regular.ttf");
    time.setTypeface(lato);
  }
}
