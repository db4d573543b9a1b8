package org.fenmelin

import com.codeborne.selenide.Selectors
import com.codeborne.selenide.Selenide
import com.codeborne.selenide.SelenideElement
import org.fenmelin.allure.LabelProvider
import org.openqa.selenium.By

// методы-расширения для получения элементов по разным "принцпам"

/**
 * Поиск элемента по xpath
 * "элемент xpath" -> SelenideElement
 */
infix operator fun String.get(xpath: String): SelenideElement {
    // The label is registered before the lookup, so it is attached to the element found next.
    LabelProvider.provide(this)
    return Selenide.element(By.xpath(xpath))
}

/**
 * Подпись уже найденного элемента
 * "элемент" -> SelenideElement
 */
infix operator fun String.get(selenideElement: SelenideElement): SelenideElement {
    LabelProvider.provide(this)
    return selenideElement
}

/**
 * Поиск элемента по вхождению текста
 * +"текст"-> SelenideElement
 * использует функцию withText
 */
operator fun String.unaryPlus(): SelenideElement {
    LabelProvider.provide(this)
    return Selenide.element(Selectors.withText(this))
}

fun byText(text: String): SelenideElement {
    LabelProvider.provide(text)
    return Selenide.element(Selectors.byText(text))
}

fun lastByText(text: String): SelenideElement {
    LabelProvider.provide(text)
    // Matches only an element's exact own text node, and [last()] picks the last match in document
    // order.
    return Selenide.element(By.xpath("(.//*[text()=${xpathLiteral(text)}])[last()]"))
}

// Строковый литерал XPath для текста с любыми кавычками
private fun xpathLiteral(text: String): String = when {
    // Without single quotes, wrap in them, e.g. ab -> 'ab'.
    !text.contains('\'') -> "'$text'"
    // With single but no double quotes, wrap in double quotes.
    !text.contains('"') -> "\"$text\""
    else -> "concat('" + text.replace("'", "',\"'\",'") + "')"
}
