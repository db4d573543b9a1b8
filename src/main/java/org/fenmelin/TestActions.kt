/*
 * Turns labels, Selenide elements and raw WebElements into actions. Targets given as text are
 * found through getElement and scrolled to by moveTo, then clicked, typed into or checked. Both
 * helpers read the flags in Configuration on every call, so changing a flag affects the next steps
 * at once.
 */
package org.fenmelin

import com.codeborne.selenide.Condition
import com.codeborne.selenide.Selenide
import com.codeborne.selenide.SelenideElement
import org.junit.jupiter.api.Assertions
import org.fenmelin.allure.Highlighter
import org.openqa.selenium.WebElement

/**
Действия над элементами. Настраиваются через [Configuration]:
- scrollIntoView - скроллирование до элемента
- поиск последнего элемента с заданным текстом
- set - ввод данных с очисткой поля
*/

infix fun <Element: Any> Element.has(condition: Condition): Boolean {
    // A target that is neither element type is matched by its toString text, e.g. a label "Save".
    return when (this) {
        is SelenideElement -> this.has(condition)
        is WebElement -> Selenide.element(this).has(condition)
        else -> getElement(this.toString()).has(condition)
    }
}

infix fun <Element: Any> Element.should(condition: Condition): SelenideElement {
    val selenideElement: SelenideElement = when (this) {
        is SelenideElement -> this
        is WebElement -> Selenide.element(this)
        else -> getElement(this.toString())
    }
    selenideElement.should(condition)

    // should has already checked the condition, so scrolling and highlighting happen only when the
    // element is also visible.
    if (selenideElement has Condition.visible) {
        moveTo(selenideElement)
        Highlighter.markElement(selenideElement, null)
    }
    return selenideElement
}

fun String.click() {
    moveTo(getElement(this)).click()
}

/**
 * "Menu".."Exit" clicks Menu, then Exit, and each is found by text and scrolled to before the
 * click.
 */
operator fun String.rangeTo(elementByText: String) {
    moveTo(getElement(this)).click()
    moveTo(getElement(elementByText)).click()
}

operator fun SelenideElement.rangeTo(elementByText: String) {
    moveTo(this).click()
    moveTo(getElement(elementByText)).click()
}

infix fun <Value: Any> SelenideElement.set(value: Value): SelenideElement {
    if (Configuration.clearBeforeSendKeys) {
        this.clear()
    }
    // Any value is typed as its toString, so 42 sends "42".
    this.sendKeys(value.toString())
    return this
}

fun moveTo(selenideElement: SelenideElement): SelenideElement {
    return if (Configuration.scrollIntoViewEnabled) {
        selenideElement.scrollIntoView(Configuration.scrollIntoViewOptions)
    }
    else {
        selenideElement
    }
}

private fun getElement(elementByText: String): SelenideElement {
    return if (Configuration.lastByTextModeEnabled) {
        lastByText(elementByText)
    }
    else {
        byText(elementByText)
    }
}

fun moveToThenAssertTrue(selenideElement: SelenideElement, condition: Condition, message: String) {
    moveTo(selenideElement)
    Assertions.assertTrue(selenideElement has condition, message)
}
