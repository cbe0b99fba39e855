/*
 * Creates a child scope whose job is parented to this scope's job, so cancelling the parent
 * cancels the child, while the default SupervisorJob keeps one failing child from cancelling its
 * siblings.
 */
package com.twilio.util

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.newCoroutineContext

fun CoroutineScope.newChildCoroutineScope(
    context: CoroutineContext = EmptyCoroutineContext,
    jobFactory: (Job) -> Job = { parent -> SupervisorJob(parent) }
): CoroutineScope {
    val additionalContext = context + jobFactory(coroutineContext.job)
    return CoroutineScope(newCoroutineContext(additionalContext))
}
