/*
 * Receives log events and restyles the event's Selenide element through browser JavaScript when it
 * is visible and the highlighter property allows it. Clicks get a brief highlight that is then
 * cleared, and other actions leave a grey background. Elements whose class contains Widget are
 * skipped, and stale elements are ignored.
 */
package org.fenmelin.report

import com.codeborne.selenide.Condition
import com.codeborne.selenide.SelenideElement
import com.codeborne.selenide.WebDriverRunner
import org.fenmelin.report.logevent.LogEventListener
import org.fenmelin.report.logevent.data.LogEventAction
import org.fenmelin.report.logevent.data.LogEventData
import org.openqa.selenium.JavascriptExecutor
import org.openqa.selenium.StaleElementReferenceException

object Highlighter: LogEventListener {

    /**
     * Mutable, so the click highlight style can be changed at runtime. The script overwrites the
     * element's whole style attribute.
     */
    var highlighterMarkerJs = "arguments[0].setAttribute('style', 'background: #f8e85b; color: #c3122f');"

    override fun onReceive(logEventData: LogEventData) {
        val element = logEventData.selenideElement ?: return
        if (element.has(Condition.visible)) {
            // String.toBoolean is true only for "true" in any case, so any other value turns
            // highlighting off.
            val highlighter = System.getProperty("highlighter", "true")
            if (highlighter.toBoolean()) {
                when (logEventData.action) {
                    LogEventAction.CLICK -> highlightElement(element)
                    else -> markElement(element)
                }
            }
        }
    }

    private fun highlightElement(selenideElement: SelenideElement) {
        try {
            val paint = highlighterMarkerJs
            val clean = "arguments[0].setAttribute('style', '');"
            val cl = selenideElement.getAttribute("class").orEmpty();
            if(!cl.contains("Widget")){ //elements with a Widget class are left untouched
                val jse = WebDriverRunner.getWebDriver() as JavascriptExecutor
                jse.executeScript(paint, selenideElement)
                // Blocks the thread 100 ms so the highlight shows before clearing. Clearing also
                // removes any earlier inline style.
                Thread.sleep(100)
                jse.executeScript(clean, selenideElement)
            }
        } catch (ignored: StaleElementReferenceException) {
        }
    }

    fun markElement(selenideElement: SelenideElement, markerJs: String = "arguments[0].setAttribute('style', 'background: #E0E0E0');") {
        try {
            val cl = selenideElement.getAttribute("class").orEmpty();
            if(!cl.contains("Widget")){ //elements with a Widget class are left untouched
                val jse = WebDriverRunner.getWebDriver() as JavascriptExecutor
                jse.executeScript(markerJs, selenideElement)
            }
        } catch (ig: StaleElementReferenceException) {
        }
    }
}
