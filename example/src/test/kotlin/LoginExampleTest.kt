/*
 * Signs in on a local login page through the string-based actions, reporting to ReportPortal and
 * Allure. The companion object first points Selenide at a headless Chromium, then builds the
 * report adapter, the Allure callback and the failed-test aggregator as static JUnit extensions,
 * so one instance of each spans the whole class. The browser log attacher is an instance
 * extension, built again for each test. The test loads its values from a properties file and wraps
 * every browser action in one report step, and the browser is closed once after all tests.
 */
import com.codeborne.selenide.Condition.visible
import java.io.File
import java.util.logging.Level
import org.fenmelin.TestValues
import org.fenmelin.click
import org.fenmelin.core.close
import org.fenmelin.core.open
import org.fenmelin.data.LogType
import org.fenmelin.get
import org.fenmelin.report.ReportProvider
import org.fenmelin.report.StepProvider
import org.fenmelin.report.adapter.allure.AllureAfterTestExecutionCallback
import org.fenmelin.report.adapter.allure.BrowserLogAttacher
import org.fenmelin.report.adapter.allure.FailedTestsAggregator
import org.fenmelin.report.adapter.reportportal.ReportAdapter
import org.fenmelin.report.logevent.LogEventProvider
import org.fenmelin.set
import org.fenmelin.should
import org.fenmelin.unaryPlus
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.RegisterExtension

class LoginExampleTest {
    companion object {
        val page = File("src/test/resources/login.html").toURI().toString()

        init {
            // Companion members initialise in declaration order, so these settings are in place
            // after page is built and before any extension below or any test uses Selenide.
            System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver")
            com.codeborne.selenide.Configuration.browser = "chrome"
            com.codeborne.selenide.Configuration.browserBinary = "/usr/bin/chromium"
            com.codeborne.selenide.Configuration.headless = true
            // Asks Chrome to keep browser console entries at every level, so the browser log type
            // has entries to return.
            com.codeborne.selenide.Configuration.browserCapabilities.setCapability("goog:loggingPrefs", mapOf("browser" to "ALL"))
        }

        /** Sends launch, suite, tests, steps and log events to ReportPortal (the stand-in from stubs/). */
        @JvmField
        @RegisterExtension
        val reportPortal = ReportAdapter().also {
            // Registering the same adapter for steps and log events lets ReportProvider.step
            // blocks and browser actions reach it, as well as the JUnit lifecycle.
            StepProvider.register(it)
            LogEventProvider.register(it)
        }

        /**
         * The page URI is passed as the base URL; BrowserCallbacksTest shows this value is
         * recorded as Env in environment.properties, beside a copy of the categories file.
         */
        @JvmField
        @RegisterExtension
        val allure = AllureAfterTestExecutionCallback(page, File("src/test/resources/categories.json"), "target/allure-results")

        /**
         * Writes the names of failed, skipped and timed-out tests into files under target.
         */
        @JvmField
        @RegisterExtension
        val failedTests = FailedTestsAggregator("target")

        @AfterAll
        @JvmStatic
        fun closeBrowser() = close()
    }

    /**
     * An instance field, so each test gets a fresh attacher with browser logs enabled at every
     * level.
     */
    @JvmField
    @RegisterExtension
    val browserLogs = BrowserLogAttacher().apply { enableLogs(LogType.browser, Level.ALL) }

    @Test
    fun `a user signs in`() {
        // A key missing from the file throws InvalidTestDataException naming the key, as
        // TestValuesTest shows.
        val values = TestValues.initValues(File("src/test/resources/login.properties"))
        ReportProvider.step("Sign in as ${values["user"]}") {
            open(page)
            "Login"["//input[@id='login']"] set values["user"]
            "Sign in".click()
            +"Welcome, ${values["user"]}" should visible
        }
    }
}
