/*
 * Acts as a WebDriver event listener: before every click it runs the paint script on the element,
 * waits, then clears it, while markElement applies a paint script and leaves it in place. Both
 * skip elements whose class attribute contains "Widget", swallow stale-element errors, and run
 * scripts through the driver Selenide currently holds. The flags and the paint script are mutable
 * shared state read on each call.
 */
package org.fenmelin.allure

import com.codeborne.selenide.SelenideElement
import com.codeborne.selenide.WebDriverRunner
import org.openqa.selenium.JavascriptExecutor
import org.openqa.selenium.StaleElementReferenceException
import org.openqa.selenium.WebDriver
import org.openqa.selenium.WebElement
import org.openqa.selenium.support.events.AbstractWebDriverEventListener

/**
 * Briefly paints elements in the page right before they are clicked and marks elements on request.
 */

object Highlighter: AbstractWebDriverEventListener() {
    var highlighterEnabled = true
    var highlighterPaintScript = "arguments[0].setAttribute('style', 'background: #f8e85b; color: #c3122f');"
    var markerEnabled = true

    override fun beforeClickOn(element: WebElement, driver: WebDriver?) {
        this.highlightElement(element)
    }

    private fun highlightElement(we: WebElement) {
        val paint = this.highlighterPaintScript
        // Setting the style to an empty string also removes any inline style the element had
        // before painting.
        val clean = "arguments[0].setAttribute('style', '');"
        val cl = we.getAttribute("class").orEmpty()

        if (highlighterEnabled) {
            if (!cl.contains("Widget")) {
                try {
                    val jse = WebDriverRunner.getWebDriver() as JavascriptExecutor
                    jse.executeScript(paint, we)
                    // Holds the click for 100 ms so the paint is visible before it is cleared.
                    Thread.sleep(100)
                    jse.executeScript(clean, we)
                } catch (e: StaleElementReferenceException) { }
            }
        }
    }

    fun markElement(se: SelenideElement, markerJs: String?) {
        // A null markerJs falls back to a green background script.
        val paint = markerJs?:"arguments[0].setAttribute('style', 'background: #68bf47');"
        val cl = se.getAttribute("class").orEmpty()

        if (markerEnabled) {
            if (!cl.contains("Widget")) {
                try {
                    val jse = WebDriverRunner.getWebDriver() as JavascriptExecutor
                    jse.executeScript(paint, se)
                } catch (e: StaleElementReferenceException) { }
            }
        }
    }

}
