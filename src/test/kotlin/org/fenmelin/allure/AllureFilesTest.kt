/*
 * Checks the Allure side files and the HTML description built from a properties file and a
 * description file. The first test writes environment.properties and categories.json twice with
 * changed inputs and expects the first contents to remain. The second runs a fixture through the
 * JUnit launcher, so Allure records its description, and then compares the whole HTML.
 */
package org.fenmelin.allure

import java.io.File
import java.util.Properties
import org.fenmelin.runWithAllure
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AllureFilesTest {
    @Test
    fun `environment and categories are written once and never overwritten`() {
        val dir = File("target/allure-side-files").apply { deleteRecursively() }
        val categories = File("target/categories.json").apply { writeText("[{\"name\": \"first\"}]") }
        // The base URL set here is what the environment file records as Env.
        com.codeborne.selenide.Configuration.baseUrl = "http://first"
        AllureFiles.writeEnvironmentProperties(dir.path)
        AllureFiles.copyCategories(categories, dir.path)

        // These are changed inputs for the second calls; if the files were rewritten, Env and the
        // categories would read 'second'.
        com.codeborne.selenide.Configuration.baseUrl = "http://second"
        categories.writeText("[{\"name\": \"second\"}]")
        AllureFiles.writeEnvironmentProperties(dir.path)
        AllureFiles.copyCategories(categories, dir.path)

        val environment = Properties().apply { File(dir, "environment.properties").reader().use { load(it) } }
        assertEquals(System.getProperty("os.name"), environment["OS"])
        assertEquals("http://first", environment["Env"])
        assertEquals(System.getProperty("user.name"), environment["User"])
        assertEquals("[{\"name\": \"first\"}]", File(dir, "categories.json").readText())
    }

    class Fixture {
        @Test
        fun described() {
            // The url value contains '?' and '=', and the last line 'note' has no '='; the
            // expected HTML keeps the whole value after the first '=' and prints a line without a
            // value on its own.
            val values = File("target/login.properties").apply { writeText("user=admin\nurl=/login?next=/cart\nnote") }
            val description = File("target/login.html").apply { writeText("<b>Signs in</b>") }
            AllureFiles.addDescriptionFromFile(values, description)
        }
    }

    @Test
    fun `the description file comes first, then the values`() {
        // The description file's HTML comes first, then its name without the extension, then a
        // Values heading, the properties file name, and one paragraph per line in file order.
        assertEquals(
            "<html><body><b>Signs in</b><p>Description File: login</p><h3>Values</h3><p>Property File: login</p>" +
                "<p>user: <strong>admin</strong></p><p>url: <strong>/login?next=/cart</strong></p><p>note</p></body></html>",
            runWithAllure(Fixture::class.java).getValue("described").getString("descriptionHtml")
        )
    }
}
