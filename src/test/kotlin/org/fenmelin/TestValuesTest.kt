/*
 * Writes a two-key properties file into a JUnit temporary folder, loads it with
 * TestValues.initValues, and checks that present keys return their values while an absent key
 * throws InvalidTestDataException whose message names that key.
 */
package org.fenmelin

import java.io.File
import java.nio.file.Path
import org.fenmelin.exceptions.InvalidTestDataException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class TestValuesTest {
    @Test
    fun `values come back and a missing key throws`(@TempDir dir: Path) {
        val file = File(dir.toFile(), "login.properties").apply { writeText("user=admin\npassword=secret\n") }
        val values = TestValues.initValues(file)
        assertEquals("admin", values["user"])
        assertEquals("secret", values["password"])
        val error = assertThrows<InvalidTestDataException> { values["email"] }
        assertEquals(true, error.message!!.contains("email"))
    }
}
