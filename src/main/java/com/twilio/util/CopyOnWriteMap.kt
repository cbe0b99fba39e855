/*
 * Exposes a read-only Map view over an immutable snapshot held in an atomic reference. Mutators
 * build a changed copy and publish it with compare-and-set. Readers take no lock, and each call
 * works on a single whole snapshot.
 */
package com.twilio.util

import kotlinx.atomicfu.atomic

internal class CopyOnWriteMap<K : Any, V : Any>(initWith: Map<K, V> = mapOf()) : Map<K, V> {

    @PublishedApi
    internal val map = atomic(initWith.toMap())

    override val size: Int
        get() = map.value.size

    override val values: Collection<V>
        get() = map.value.values

    override val entries: Set<Map.Entry<K, V>>
        get() = map.value.entries

    override fun containsValue(value: V): Boolean {
        return value?.run { map.value.containsValue(this) } ?: false
    }

    override fun containsKey(key: K): Boolean {
        return key?.run { map.value.containsKey(this) } ?: false
    }

    override fun get(key: K): V? {
        return key?.run { map.value[key] }
    }

    override fun isEmpty(): Boolean {
        return map.value.isEmpty()
    }

    override val keys: Set<K>
        get() = map.value.keys

//////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Each write copies the current map and retries until the swap succeeds.
    fun put(key: K, value: V): V? {
        while (true) {
            val old = map.value
            val new = old.toMutableMap()
            new[key] = value
            if (map.compareAndSet(old, new)) {
                // Returns the previous value, or null if the key was absent.
                return old[key]
            }
        }
    }

    fun remove(key: K): V? {
        if (key == null) return null

        while (true) {
            val old = map.value
            // An absent key returns early without copying or swapping.
            if (!old.containsKey(key)) return null

            val new = old.toMutableMap()
            val removed = new.remove(key)

            if (map.compareAndSet(old, new)) {
                return removed
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    fun set(key: K, value: V): V? = put(key, value)

    fun clear(): Map<K, V> {
        // Atomically swaps in an empty map and returns the last snapshot, so callers can act on
        // the entries just removed.
        return map.getAndSet(mapOf())
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    inline fun putIfAbsent(key: K, getValue: () -> V) : V? {
        // getValue runs at most once even if the swap is retried, because its result is kept
        // across attempts.
        var value : V? = null

        while (true) {
            val old = map.value

            if (key in old) {
                // Null means nothing was inserted; the existing value is not returned.
                return null
            } else {
                if (value == null)
                    value = getValue()

                val new = old.toMutableMap()
                new[key] = value

                if (map.compareAndSet(old, new)) {
                    return value
                }
            }
        }
    }
}
