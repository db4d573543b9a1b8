package org.fenmelin

/**
Текущие настройки Fenmelin. Позволяют:
1. подключить/отключить скроллирование до элемента
2. подключить/отключить поиск последнего элемента с заданным текстом
3. задать настройки скроллирования до элемента
4. подключить/отключить очистку поля перед ручным вводом
 */
object Configuration {
    /**
     * The string is passed as-is to scrollIntoView in moveTo, so it must stay a JS object literal
     * with these keys.
     */
    var scrollIntoViewOptions = "{behavior: \"instant\", block: \"center\", inline: \"center\"}"

    var scrollIntoViewEnabled = true

    var lastByTextModeEnabled = true

    var clearBeforeSendKeys = true
}
