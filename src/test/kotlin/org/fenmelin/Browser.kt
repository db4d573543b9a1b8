package org.fenmelin

import com.codeborne.selenide.Configuration
import java.io.File

/** Points Selenide at Debian's headless Chromium and writes the pages the tests open. */
object Browser {
    init {
        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver")
        Configuration.browser = "chrome"
        Configuration.browserBinary = "/usr/bin/chromium"
        Configuration.headless = true
        Configuration.browserCapabilities.setCapability("goog:loggingPrefs", mapOf("browser" to "ALL"))
    }

    /** The file: URI of a page holding [body]. */
    fun page(name: String, body: String): String =
        File("target/pages/$name.html").apply { parentFile.mkdirs(); writeText("<html><body>$body</body></html>") }.toURI().toString()
}
