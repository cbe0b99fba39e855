package com.twilio.conversations.content

import com.twilio.twilsock.commands.CommandsScheduler
import com.twilio.util.expirableValue
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.Delegates
import kotlin.time.Duration

/**
 * Allows getting templates available to Conversations.
 *
 * Templates define which content to be displayed in Content Types:
 * e.g:
 *      [ContentData.QuickReply] for "twilio/quick-reply",
 *      [ContentData.ListPicker] for "twilio/list-picker",
 *      [ContentData.Media] for "twilio/media",
 *      [ContentData.Text] for "twilio/text",
 *      [ContentData.CallToAction] for "twilio/call-to-action",
 *      [ContentData.Location] for "twilio/location".
 *      [ContentData.DataCard] for "twilio/card"
 */
public class ContentClient(
    private val coroutineScope: CoroutineScope,
    private val commandsScheduler: CommandsScheduler,
    private val contentTemplatesUrl: String,
    private val pageSize: Int,
    private val cacheTtl: Duration,
) {
    /**
     * Null means nothing is cached, so the next call fetches every page again. The value is bound
     * to coroutineScope and cacheTtl.
     */
    private var cachedTemplates: List<ContentTemplate>? by Delegates.expirableValue(coroutineScope, cacheTtl)
    private val commandsConfig = commandsScheduler.config

    @Suppress("LoopWithTooManyJumpStatements")
    public suspend fun getContentTemplates(): List<ContentTemplate> {
        // A cached list is returned without sending any command.
        cachedTemplates?.let { return it }

        var cmd = GetContentTemplatesCommand(
            coroutineScope,
            commandsConfig,
            contentTemplatesUrl,
            pageSize,
        )

        var res = commandsScheduler.post<ContentTemplatesResponse>(cmd)
        val templates = res.templates.toMutableList()

        // Pages are requested until the response carries no nextToken. With pageSize 100 and 250
        // templates, three commands are posted.
        while (res.meta.nextToken != null) {
            cmd = GetContentTemplatesCommand(
                coroutineScope,
                commandsConfig,
                contentTemplatesUrl,
                pageSize,
                res.meta.nextToken
            )
            res = commandsScheduler.post(cmd)
            templates.addAll(res.templates)
        }
        // The cache is written only after every page has arrived. A failure on any page propagates
        // and leaves it untouched.
        cachedTemplates = templates
        return templates
    }
}
