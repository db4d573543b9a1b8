/*
 * Declares one entry point, begin, for a test to implement.
 */
package org.fenmelin

interface Test {
    fun begin()
}
