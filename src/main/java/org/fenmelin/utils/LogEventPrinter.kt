/*
 * Writes each Selenide log event to standard output after it completes, and ignores the
 * before-event callback.
 */
package org.fenmelin.utils

import com.codeborne.selenide.logevents.LogEvent
import com.codeborne.selenide.logevents.LogEventListener

object LogEventPrinter : LogEventListener {
    override fun beforeEvent(logEvent: LogEvent?) {

    }

    override fun afterEvent(logEvent: LogEvent?) {
        // A null event prints as the text null.
        println(logEvent.toString())
    }
}
