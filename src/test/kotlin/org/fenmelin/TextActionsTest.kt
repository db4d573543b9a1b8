/*
 * Drives the string-based element actions against one generated page and checks the browser state
 * they leave. The page appends each click to the #clicked paragraph, so the order of clicks can be
 * read back as one string. Labels are collected through a LabelReceiver, and Highlighter is added
 * as a driver listener. The Configuration switches are flipped during the test and turned back on
 * after each test, so later tests start with them on.
 */
package org.fenmelin

import com.codeborne.selenide.Condition.exactValue
import com.codeborne.selenide.Condition.text
import com.codeborne.selenide.Condition.visible
import com.codeborne.selenide.Selenide
import com.codeborne.selenide.Selenide.element
import com.codeborne.selenide.WebDriverRunner
import org.fenmelin.allure.Highlighter
import org.fenmelin.allure.LabelProvider
import org.fenmelin.allure.LabelReceiver
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TextActionsTest {
    private val labels = mutableListOf<String>()
    private val clicked get() = element("#clicked").text

    private fun openPage() {
        Browser.page("text-actions", """
            <input id="login" value="old">
            <button style="color: red" onclick="log('First')">First</button>
            <button onclick="log('Second')">Second</button>
            <button onclick="log('same 1')">Same</button><button onclick="log('same 2')">Same</button>
            <p>He said "it's" twice</p><p>He said "it's" twice</p>
            <p>a long part of text</p>
            <div style="height: 3000px"></div><button id="far" onclick="log('far')">Far</button>
            <svg id="icon" width="20" height="20" onclick="log('icon')"><rect width="20" height="20"/></svg>
            <p id="clicked"></p>
            <script>function log(s) { document.getElementById('clicked').textContent += s + ';' }</script>
        """).let { Selenide.open(it) }
    }

    @AfterEach
    fun defaults() {
        Configuration.lastByTextModeEnabled = true
        Configuration.clearBeforeSendKeys = true
        Configuration.scrollIntoViewEnabled = true
    }

    @Test
    fun `text actions find, type, click and report labels`() {
        // Referencing Browser runs its init, which applies the driver settings; closing the driver
        // makes the next open start a new browser that uses them.
        Browser
        Selenide.closeWebDriver()
        WebDriverRunner.addListener(Highlighter)
        LabelProvider.register(object : LabelReceiver {
            override fun onReceive(label: String) { labels.add(label) }
        })
        openPage()

        "Login"["//input[@id='login']"] set "admin"
        element("#login").shouldHave(exactValue("admin"))
        // With clearing off, set appends to the field, so 'admin' plus 42 reads 'admin42'; set
        // also accepts a number.
        Configuration.clearBeforeSendKeys = false
        "Login"[element("#login")] set 42
        element("#login").shouldHave(exactValue("admin42"))

        "First".click()
        // The button starts with a red style, and after the click its style attribute is empty.
        assertEquals("", element("button").getAttribute("style"), "the click flash clears the style")
        "First".."Second"
        "Same".click()
        // Two buttons read 'Same': with last-by-text mode on, the click reached the second one
        // ('same 2'); with it off, it reaches the first ('same 1').
        Configuration.lastByTextModeEnabled = false
        "Same".click()
        // Trace: the First click, then the range operator clicks First and Second in turn, then
        // the two Same clicks.
        assertEquals("First;First;Second;same 2;same 1;", clicked)
        element("#icon").click()
        // The svg has no class attribute, yet its click still reaches the page.
        assertTrue(clicked.endsWith("icon;"), "an element without a class is flashed and clicked")

        // The plus operator looks up the element by text; should returns that element, and its
        // style carries a green background.
        val found = +"part of text" should visible
        assertTrue(found.getAttribute("style")!!.contains("background: rgb(104, 191, 71)"))
        // Both paragraphs hold double quotes and an apostrophe, so the lookup by text has to
        // handle both kinds of quote.
        assertTrue(lastByText("He said \"it's\" twice") has text("twice"))
        assertFalse(byText("He said \"it's\" twice") has text("nothing"))
        assertTrue(labels.containsAll(listOf("Login", "First", "Second", "Same", "part of text")))

        // With scrolling off, moving to the far button leaves the page at the top; with it on, the
        // 3000-pixel spacer forces a scroll, so scrollY becomes positive.
        Configuration.scrollIntoViewEnabled = false
        moveTo(element("#far"))
        assertEquals(0L, Selenide.executeJavaScript<Long>("return window.scrollY"))
        Configuration.scrollIntoViewEnabled = true
        moveToThenAssertTrue(element("#far"), visible, "far is visible")
        assertTrue(Selenide.executeJavaScript<Long>("return window.scrollY")!! > 0)
    }
}
