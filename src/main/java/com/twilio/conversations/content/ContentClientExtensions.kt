/*
 * Wraps the suspending template fetch for callback-style callers. It launches the fetch in the
 * given scope, passes the list or a converted error to the listener through a forwarder, and
 * returns a token whose cancel cancels that launched job.
 */
package com.twilio.conversations.content

import com.twilio.conversations.CallbackListener
import com.twilio.conversations.CancellationToken
import com.twilio.conversations.internal.CallbackListenerForwarder
import com.twilio.util.ErrorReason
import com.twilio.util.getLogger
import com.twilio.util.toTwilioException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fetches the available templates.
 *
 * @param listener callback listener
 *
 * @return cancellation token
 */
public fun ContentClient.getContentTemplates(
    coroutineScope: CoroutineScope,
    listener: CallbackListener<List<ContentTemplate>>,
): CancellationToken {
    val listenerForwarder = CallbackListenerForwarder(listener)
    val job = coroutineScope.launch {
        runCatching { getContentTemplates() }
            .onSuccess { listenerForwarder.onSuccess(it) }
            .onFailure {
                // Every failure, whatever its type, becomes a TwilioException tagged
                // ContentTemplatesFetchError, so the listener receives its errorInfo.
                val exception = it.toTwilioException(ErrorReason.ContentTemplatesFetchError)
                getLogger().e("Error fetching content templates", exception)
                listenerForwarder.onError(exception.errorInfo)
            }
    }

    return CancellationToken { job.cancel(null) }
}
