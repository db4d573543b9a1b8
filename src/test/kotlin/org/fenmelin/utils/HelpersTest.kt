package org.fenmelin.utils

import java.io.File
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.opentest4j.AssertionFailedError

class HelpersTest {
    @Test
    fun `assertRegex needs the whole string to match`() {
        "order-42".assertRegex(Regex("order-\\d+"))
        assertThrows<AssertionFailedError> { "order-42 new".assertRegex(Regex("order-\\d+")) }
    }

    @Test
    fun `camel case becomes words or underscores`() {
        assertEquals("simple Word HTML Parser", "simpleWord HTMLParser".replaceCamelCaseWithSpaces())
        assertEquals("page 2 Step 3 Items", "page2Step3Items".replaceCamelCaseWithSpaces())
        assertEquals("simple_Word HTML_Parser", "simpleWord HTMLParser".replaceCamelCaseWithUnderscores())
    }

    @Test
    fun `assertName checks a part of the name`() {
        File("old_report.pdf").assertName("report")
        assertThrows<AssertionFailedError> { File("old_report.pdf").assertName("invoice") }
    }

    @Test
    fun `a missing key gives null`() {
        val json = JSONObject("{\"id\": 7, \"name\": \"x\"}")
        assertEquals(7, json.tryToGetAny("id"))
        assertEquals("x", json.tryToGetString("name"))
        assertNull(json.tryToGetAny("missing"))
        assertNull(json.tryToGetString("missing"))
    }
}
