/*
 * Outgoing media message holder that reuses the incoming media holder's binding unchanged and adds
 * no behavior of its own.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.common.messaging.model.ChatMessage;

public class MessageMediaOutcomingViewHolder extends MessageMediaViewHolder {
	public MessageMediaOutcomingViewHolder(View view, Object payload) {
		super(view, payload);
	}

	@Override
	public void onBind(final ChatMessage message) {
		super.onBind(message);
	}
}
