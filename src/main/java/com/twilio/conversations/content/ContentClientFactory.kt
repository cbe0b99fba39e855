package com.twilio.conversations.content

import com.twilio.twilsock.commands.CommandsScheduler
import kotlinx.coroutines.CoroutineScope
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Creates a [ContentClient] instance
 *
 * @param coroutineScope scope to launch long running tasks
 * @param commandsScheduler provide the command execution
 * @param contentTemplatesUrl a [String] that locates the content templates
 * @param pageSize an [Int] used to control the template list size  on every request
 * @param cacheTtl a [Long] (seconds) cache only valid for duration seconds then refetch
 *
 * @return a [ContentClient] that allows getting the templates
 */
@Suppress("MagicNumber")
@JvmOverloads
public fun createContentClient(
    coroutineScope: CoroutineScope,
    commandsScheduler: CommandsScheduler,
    contentTemplatesUrl: String,
    pageSize: Int = 100,
    cacheTtl: Long = 5, // seconds
): ContentClient {
    // cacheTtl is read as whole seconds. With the defaults, a fetched list is reused for 5
    // seconds, and each request asks for up to 100 templates.
    return ContentClient(
        coroutineScope,
        commandsScheduler,
        contentTemplatesUrl,
        pageSize,
        cacheTtl.toDuration(DurationUnit.SECONDS)
    )
}
