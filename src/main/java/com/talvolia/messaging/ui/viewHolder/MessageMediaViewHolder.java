/*
 * Renders a media message as a placeholder. The chat library's incoming image layout is reused,
 * but the picture is replaced by a generic file icon and the time label gains an unsupported-file
 * note.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.common.messaging.model.ChatMessage;
import app.util.FontLoader;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.stfalcon.chatkit.utils.RoundedImageView;
import com.tourmalinelabs.TLFleet.R;

public class MessageMediaViewHolder extends MessageHolders.IncomingImageMessageViewHolder<ChatMessage> {
	public Drawable icon;
	public String unsupportedFileText;

	/**
	 * The icon, note text and font are resolved once per holder here, so each bind only assigns
	 * them.
	 */
	public MessageMediaViewHolder(View view, Object payload) {
		super(view, payload);
		Context context = view.getContext();
		Typeface regularFont = FontLoader.load(context, "fonts/Lato-Regular.ttf");
		time.setTypeface(regularFont);

		icon = ContextCompat.getDrawable(context, R.drawable.ic_file_generic);
		unsupportedFileText = context.getString(R.string.unsupported_file);
	}

	@Override
	public void onBind(final ChatMessage message) {
		// The base bind runs first, so the icon and time text set below replace whatever it
		// assigned.
		super.onBind(message);
		String messageTime = DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME);

		image.setImageDrawable(icon);
		// If the formatted time is 10:42 and the unsupported_file string is X, the label reads
		// "10:42 (X)".
		time.setText(new StringBuilder().append(messageTime).append(" (").append(unsupportedFileText).append(")").toString());
		// remove rounded corners from media holder
		if (image instanceof RoundedImageView) {
			((RoundedImageView) image).setCorners(0, 0, 0, 0);
		}
	}
}
