package org.fenmelin.utils

import org.junit.jupiter.api.Assertions
import org.fenmelin.report.adapter.allure.Attachment

/**
 * Use to assert String by regular expression
 */
fun String.assertRegex(regex: Regex) {
    // Attached before asserting, so the pattern is recorded even when the assertion fails.
    Attachment.attachTxt("Regex", regex.pattern)
    // matches() needs the whole string to fit the pattern, not just a substring.
    Assertions.assertTrue(regex.matches(this), "String: '$this' is not matches the given regular " +
            "expression: ${regex.pattern}")
}

/**
 * Use to replace camel case to words separated by spaces eg.:
 * simpleWord => simple Word,
 * ARN => ARN,
 * MFX => MFX
 */
fun String.replaceCamelCaseWithSpaces() = this
    .replace("([A-Z])([A-Z])([a-z])|([a-z])([A-Z])".toRegex(), "$1$4 $2$3$5")
    .replace("([0-9])([A-Z])([a-z])|([a-z])([0-9])".toRegex(), "$1$4 $2$3$5")
    .replace("([0-9])([A-Z])([a-z])".toRegex(), "$1 $2$3")

/**
 * Use to replace camel case to words separated by underscores eg.:
 * simpleWord => simple_Word
 */
fun String.replaceCamelCaseWithUnderscores() = this
    .replace("([A-Z])([A-Z])([a-z])|([a-z])([A-Z])".toRegex(), "$1$4_$2$3$5")
