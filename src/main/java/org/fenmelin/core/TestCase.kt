package org.fenmelin.core

/**
 * Implementing classes get their fields set by reflection through the initFields extensions.
 */
interface TestCase {
    fun begin()
}
