/*
 * Prints each Selenide log event to standard output after template replacement; unlike the
 * attacher, it never resets between tests.
 */
package org.fenmelin.report.logevent

import com.codeborne.selenide.logevents.LogEvent

abstract class AbstractLogEventPrinter(override val replacementTemplates: Array<ReplacementDataTemplate>):
  AbstractLogEventListener() {

  private var replacedLastLogEvent: String? = null

  override fun afterEvent(logEvent: LogEvent?) {
    val replacedCurrentLogEvent = replaceValue(logEvent, replacementTemplates)
    // A repeated nonempty text prints only a dot, so three equal events show as one line followed
    // by two dots.
    if (!replacedLastLogEvent.isNullOrEmpty() && replacedCurrentLogEvent == replacedLastLogEvent){
      print(".")
    } else {
      print("\n$replacedCurrentLogEvent")
    }

    replacedLastLogEvent = replacedCurrentLogEvent
  }
}
