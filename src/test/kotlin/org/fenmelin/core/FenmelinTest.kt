/*
 * Checks that the core browser actions publish log events carrying their action, parameter, label,
 * status and duration. A listener that collects every event is registered on LogEventProvider
 * together with Highlighter, and both are removed in finally so they do not stay registered for
 * other tests. The steps cover open, refresh, key sending, sleep, labelled clicks and values, and
 * a failing invoke. The collected events are then checked in order.
 */
package org.fenmelin.core

import com.codeborne.selenide.Selenide.element
import com.codeborne.selenide.WebDriverRunner
import io.qameta.allure.model.Status
import java.net.URI
import org.fenmelin.Browser
import org.fenmelin.report.Highlighter
import org.fenmelin.report.logevent.LogEventListener
import org.fenmelin.report.logevent.LogEventProvider
import org.fenmelin.report.logevent.data.LogEventAction
import org.fenmelin.report.logevent.data.LogEventData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.openqa.selenium.Keys

class FenmelinTest {
    private val events = mutableListOf<LogEventData>()
    private val listener = object : LogEventListener {
        override fun onReceive(logEventData: LogEventData) { events.add(logEventData) }
    }

    @Test
    fun `browser steps reach the listeners with their status and duration`() {
        val url = Browser.page("steps", "<input id='name'><button id='go' onclick=\"this.textContent='done'\">Go</button>")
        LogEventProvider.register(listener)
        LogEventProvider.register(Highlighter)
        val error = IllegalStateException("broken")
        try {
            open(url)
            refresh()
            sendKeys(Keys.TAB)
            sleep(200)
            // invoke runs the block as a step of the given action and publishes it with its label
            // and an optional parameter.
            invoke("Go", element("#go"), LogEventAction.CLICK) { element("#go").click() }
            invoke("Name", element("#name"), LogEventAction.SET_VALUE, "Ann") { element("#name").setValue("Ann") }
            // The element that was just given a value now has a grey background.
            assertTrue(element("#name").getAttribute("style")!!.contains("background: rgb(224, 224, 224)"))
            // When the block fails, invoke rethrows the same exception object, and the event is
            // still published with FAILED status, as checked below.
            assertSame(error, assertThrows<IllegalStateException> { invoke("Name", null, LogEventAction.SHOULD) { throw error } })
            assertFalse(WebDriverRunner.getWebDriver().currentUrl.isEmpty())
            close()
        } finally {
            LogEventProvider.remove(listener)
            LogEventProvider.remove(Highlighter)
        }

        // Array parameters are mapped to null here and checked separately; open reports the page
        // as a URI, sleep reports its milliseconds as a Long, and set value reports the text.
        assertEquals(
            listOf(
                LogEventAction.OPEN to URI.create(url), LogEventAction.REFRESH to null, LogEventAction.SEND_KEYS to null,
                LogEventAction.SLEEP to 200L, LogEventAction.CLICK to null, LogEventAction.SET_VALUE to "Ann",
                LogEventAction.SHOULD to null, LogEventAction.CLOSE to null
            ), events.map { it.action to it.parameter.takeUnless { p -> p is Array<*> } }
        )
        // sendKeys reports its keys as an array, which here holds only TAB.
        assertEquals(Keys.TAB, (events[2].parameter as Array<*>).single())
        assertEquals(listOf(null, null, null, null, "Go", "Name", "Name", null), events.map { it.label })
        // Six passed events, the failing SHOULD at index 6, then the close.
        assertEquals(List(6) { Status.PASSED } + Status.FAILED + Status.PASSED, events.map { it.status })
        assertSame(error, events[6].throwable)
        // Every duration lies between 0 and one minute, and the sleep event at index 3 lasted at
        // least its 200 ms.
        events.forEach { assertTrue(it.duration in 0..60_000, it.action.name) }
        assertTrue(events[3].duration >= 200)
    }
}
