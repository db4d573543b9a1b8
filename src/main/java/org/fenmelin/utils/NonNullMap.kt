package org.fenmelin.utils

import org.fenmelin.exceptions.InvalidTestDataException

/**
 * A read-only map whose get never gives null: a key that is not there throws
 * InvalidTestDataException naming the key.
 */
class NonNullMap<K, V>(private val map: Map<K, V>) : Map<K, V> by map {
    override operator fun get(key: K): V = map[key] ?: throw InvalidTestDataException("No test data for the key: $key")
}
