/*
 * Supplies a nullable property delegate that forgets its value once ttl passes without a new
 * write, using a coroutine launched in the given scope as the countdown.
 */
package com.twilio.util

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalStdlibApi::class)
fun <T : Any> Delegates.expirableValue(scope: CoroutineScope, ttl: Duration) = object : ReadWriteProperty<Any?, T?> {

    // Stays null until the first write and returns to null on expiry.
    private var value : T? = null

    private val timer = Timer(scope = scope)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T?) {
        value = newValue
        // Restart the countdown; the value is cleared once ttl elapses without a new write.
        timer.cancel()
        timer.job = timer.scope.launch {
            delay(ttl)
            timer.job = null
            value = null
        }
    }
}
