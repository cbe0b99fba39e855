/*
 * Binds incoming chat text messages, either as the normal bubble or, when the message body carries
 * a title, as a title-plus-description block. Each holder gets its own MessageViewModel from the
 * activity's ViewModel store, keyed by the item view's hash code. onBind hands the message to that
 * model, and the avatar view follows the model's avatarState LiveData through an observer
 * registered once in the constructor.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.common.messaging.model.AvatarState;
import app.common.messaging.model.ChatMessage;
import app.common.messaging.viewmodel.MessageViewModel;
import app.util.FontLoader;

import com.talvolia.messaging.ui.view.AvatarView;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.tourmalinelabs.TLFleet.R;

@SuppressWarnings("FieldCanBeLocal")
public class MessageTextIncomingViewHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatMessage> {
  public AvatarView avatarView;
  public LinearLayout extraLayout;
  public TextView titleView;
  public TextView descriptionView;
  public MessageViewModel viewModel;

  public MessageTextIncomingViewHolder(View itemView, Object payload) {
    super(itemView, payload);

    Typeface lato = FontLoader.load(itemView.getContext(), "fonts/Lato-Regular.ttf");
    Typeface latoBold = FontLoader.load(itemView.getContext(), "fonts/Lato-Bold.ttf");
    time.setTypeface(lato);

    // The base holder's avatar view must be an AvatarView in the layout; the cast fails otherwise.
    avatarView = (AvatarView) userAvatar;

    extraLayout = itemView.findViewById(R.id.extra_layout);

    titleView = itemView.findViewById(R.id.message_title);
    titleView.setTypeface(latoBold);

    descriptionView = itemView.findViewById(R.id.message_description);
    descriptionView.setTypeface(lato);

    // The cast requires the item view's context to be a FragmentActivity; any other context throws
    // ClassCastException here.
    FragmentActivity activity = (FragmentActivity) itemView.getContext();
    // Keying by the item view's hash code gives each holder a separate model in the activity
    // scope, so holders do not share avatar state.
    viewModel = new ViewModelProvider(activity).get(String.valueOf(itemView.hashCode()), MessageViewModel.class);
    // The observer is tied to the activity's lifecycle rather than to a bind, so it stays
    // registered across rebinds of this holder.
    viewModel.avatarState.observe(activity, new Observer<AvatarState>() {
      @Override
      public void onChanged(AvatarState avatarState) {
        if (avatarState != null) {
          if (avatarState.useDefault) {
            avatarView.setUserAvatarDrawable(R.drawable.ic_launcher_round);
          } else {
            avatarView.setUserAvatar(avatarState.url, avatarState.name, avatarState.fallbackText);
          }
          avatarView.setVisibility(View.VISIBLE);
        } else {
          // INVISIBLE rather than GONE, so the avatar still takes up its space when the state is
          // null.
          avatarView.setVisibility(View.INVISIBLE);
        }
      }
    });
  }

  @Override
  public void onBind(final ChatMessage message) {
    super.onBind(message);

    viewModel.setMessage(message);

    // Messages with a title show title and description instead of the plain text bubble
    String title = message.body.title;
    if (title != null) {
      titleView.setText(title);

      // Without a description, the body text fills the description line instead.
      if (message.body.description != null) {
        descriptionView.setText(message.body.description);
      } else {
        descriptionView.setText(message.body.text);
      }

      extraLayout.setVisibility(View.VISIBLE);
      this.bubble.setVisibility(View.GONE);
    } else {
      extraLayout.setVisibility(View.GONE);
      this.bubble.setVisibility(View.VISIBLE);
    }
  }
}
