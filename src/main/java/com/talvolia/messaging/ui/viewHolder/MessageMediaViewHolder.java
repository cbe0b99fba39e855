package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import b.i.c.a_2;

import app.chat.ui.DateFormatter;
import app.chat.ui.format.DateFormatStyle;
import app.common.messaging.model.ChatMessage;
import app.util.FontLoader;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;
import com.tourmalinelabs.TLFleet.R;

/**
 * Media holder that always shows a generic file icon and marks the item as unsupported, whatever
 * the message content.
 */
public class MessageMediaViewHolder extends MessageHolders.i_2<ChatMessage> {
	public Drawable icon;
	public String unsupportedFileText;

	public MessageMediaViewHolder(View view, Object payload) {
		super(view, payload);
		Context context = view.getContext();
		Typeface regularFont = FontLoader.load(context, "fonts/Lato-Regular.ttf");
		e.setTypeface(regularFont);

		// Icon and text are resolved once per holder in the constructor, not on each bind, because
		// holders are reused.
		icon = a_2.c(context, R.drawable.ic_file_generic);
		unsupportedFileText = context.getString(R.string.unsupported_file);
	}

	@Override
	public void b(final ChatMessage message) {
		super.b(message);
		String messageTime = DateFormatter.format(message.getCreatedAt(), DateFormatStyle.TIME);

		g.setImageDrawable(icon);
		// The result has the form "<time> (<unsupported text>)", with the time taken from the
		// message's creation date.
		e.setText(new StringBuilder().append(messageTime).append(" (").append(unsupportedFileText).append(")").toString());
		// remove rounded corners from media holder
		if (g instanceof RoundedImageView) {
			((RoundedImageView) g).c(0, 0, 0, 0);
		}
	}
}
