/*
 * Backs a non-null property delegate with an atomic reference, so each read sees the latest write
 * from any thread.
 */
package com.twilio.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.atomicfu.atomic

private class AtomicNotNullVar<T : Any> : ReadWriteProperty<Any?, T> {

    private val valueHolder = atomic<T?>(null)

    private var value: T?
        get() = valueHolder.value
        set(value) {
            valueHolder.value = value
        }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Throws IllegalStateException naming the property if it is read before the first set.
        return checkNotNull(value) {
            "Property ${property.name} should be initialized before get."
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}
