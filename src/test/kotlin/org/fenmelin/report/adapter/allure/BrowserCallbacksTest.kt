/*
 * Checks the Allure callbacks that act after each test: a screenshot and a failure step on a
 * failed test, side files written only once, and browser log attachment. Each fixture runs through
 * the JUnit launcher, so the callbacks see real test outcomes. The outer tests then read back the
 * Allure result JSON.
 */
package org.fenmelin.report.adapter.allure

import com.codeborne.selenide.Selenide
import java.io.File
import java.util.Properties
import java.util.logging.Level
import org.fenmelin.Browser
import org.fenmelin.allureResults
import org.fenmelin.attachments
import org.fenmelin.data.LogType
import org.fenmelin.runWithAllure
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.RegisterExtension

class BrowserCallbacksTest {
    class FailingFixture {
        companion object {
            val dir = File("target/allure-callback")
            val categories = File("target/categories-callback.json")
            /**
             * The callback is an instance field, so it reads this var each time a fixture instance
             * is built; changing it between runs changes what the callback is given.
             */
            var baseUrl = "http://first"
        }

        @JvmField
        @RegisterExtension
        val callback = AllureAfterTestExecutionCallback(baseUrl, categories, dir.path)

        @Test
        fun fails() {
            Selenide.open(Browser.page("failing", "<h1>Orders</h1><div style='height: 2500px'></div><p>end</p>"))
            // The generated page has no title element, so this check fails and the failure
            // handling runs.
            assertEquals("Order list", Selenide.title())
        }

        @Test
        fun passes() {}
    }

    @Test
    fun `a failure gets a whole-page screenshot and a failed step, side files are written once`() {
        FailingFixture.dir.deleteRecursively()
        FailingFixture.categories.writeText("[{\"name\": \"Broken\"}]")
        // The first run writes the side files from the first base URL and the 'Broken' category.
        val results = runWithAllure(FailingFixture::class.java)
        val failed = results.getValue("fails")
        val step = failed.getJSONArray("steps").getJSONObject(0)
        assertEquals("failed", step.getString("status"))
        // The step is named after the failure message.
        assertTrue(step.getString("name").startsWith("expected: <Order list> but was: <"), step.getString("name"))
        val screenshot = failed.getJSONArray("attachments").map { it as JSONObject }.single { it.getString("name") == "Screenshot" }
        assertEquals("image/png", screenshot.getString("type"))
        val png = File(allureResults, screenshot.getString("source")).readBytes()
        // Checks that the file starts with the PNG signature bytes.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), png.take(4).map { it.toInt() and 0xff })
        // In a PNG, bytes 20 to 23 of the header chunk hold the image height; a height above the
        // 2500-pixel spacer shows the whole page was captured, not only the viewport.
        assertTrue(java.nio.ByteBuffer.wrap(png, 20, 4).int > 2500, "the whole page is taken")
        // A passing test gets no steps.
        assertEquals(0, results.getValue("passes").optJSONArray("steps")?.length() ?: 0)

        // This second run uses changed inputs, and the checks below expect the files from the
        // first run to be unchanged.
        FailingFixture.baseUrl = "http://second"
        FailingFixture.categories.writeText("[]")
        runWithAllure(FailingFixture::class.java)
        val environment = Properties().apply { File(FailingFixture.dir, "environment.properties").reader().use { load(it) } }
        assertEquals("http://first", environment["Env"])
        assertEquals("[{\"name\": \"Broken\"}]", File(FailingFixture.dir, "categories.json").readText())
        // Nothing except the two side files is written into the callback's directory.
        assertEquals(listOf("categories.json", "environment.properties"), FailingFixture.dir.list()!!.sorted())
    }

    /**
     * The attacher is a per-test instance field, so each test enables its own logs.
     */
    class LogsFixture {
        @JvmField
        @RegisterExtension
        val attacher = BrowserLogAttacher()

        private fun openPage() = Selenide.open(Browser.page("logs", "<script>console.log('hello from the page')</script>"))

        @Test
        fun enabled() {
            attacher.enableLogs(LogType.browser, Level.ALL)
            openPage()
        }

        @Test
        fun disabled() {
            // enableLogs returns the attacher as a nullable type, which lets disableLogs be
            // chained after it; disabling after enabling leaves nothing attached.
            attacher.enableLogs(LogType.browser, Level.ALL)!!.disableLogs(LogType.browser)
            openPage()
        }
    }

    @Test
    fun `enabled browser logs are attached after the test`() {
        val results = runWithAllure(LogsFixture::class.java)
        // The attachment name includes the log type and level, and the console message appears in
        // quotes in the log text.
        val logs = results.getValue("enabled").attachments().getValue("Browser Logs (Log Type: browser, Level: ALL)" to "text/plain")
        assertTrue(logs.contains("\"hello from the page\""), logs)
        assertEquals(emptyMap<Any, Any>(), results.getValue("disabled").attachments())
    }
}
