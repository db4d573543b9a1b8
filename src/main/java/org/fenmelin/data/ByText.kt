/*
 * Holds three boolean options, each false unless set, as one comparable value.
 */
package org.fenmelin.data

data class ByText(
    val withText: Boolean = false,
    val caseInsensitive: Boolean = false,
    val last: Boolean = false
)
