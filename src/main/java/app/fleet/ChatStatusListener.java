/*
 * Reacts to the end of a chat channel operation started for a ChatRequest. On error it reports
 * failure to the request's callback. On success it hides the channel activity's progress and
 * navigates back. Both paths read owner.callback when the result arrives, and they require it to
 * be a ChannelActionHandler.
 */
package app.fleet;

import app.fleet.chat.channel.ChannelActionHandler;
import app.fleet.chat.channel.ChannelPresenter;
import app.fleet.chat.ui.activity.ChannelActivityListener;

import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

public class ChatStatusListener extends StatusListener
{
	public final ChatRequest owner;

	public ChatStatusListener(ChatRequest owner)
	{
		this.owner = owner;
	}

	@Override
	public void onError(ErrorInfo errorInfo)
	{
		ChatService.OperationCallback callback = this.owner.callback;
		if ( callback != null )
		{
			((ChannelActionHandler) callback).onFailure();
		}
	}

	@Override
	public void onSuccess()
	{
		ChatService.OperationCallback callback = this.owner.callback;
		if ( callback != null )
		{
			ChannelPresenter.Listener listener = ((ChannelActionHandler) callback).listener;
			// Success changes the screen only when a presenter listener is attached; if there is
			// none, nothing happens.
			if ( listener != null )
			{
				ChannelActivityListener activityListener = (ChannelActivityListener) listener;
				// Progress is hidden before onBackPressed, so the spinner is cleared whether or
				// not the activity stays on screen.
				activityListener.activity.hideProgress();
				activityListener.activity.onBackPressed();
			}
		}
	}
}
