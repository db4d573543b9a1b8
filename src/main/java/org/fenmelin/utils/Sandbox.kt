/*
 * Declares an empty static entry point that starts and returns without doing anything.
 */
package org.fenmelin.utils

internal object Sandbox
{
    @JvmStatic
    fun main(args: Array<String>) {
    }
}
