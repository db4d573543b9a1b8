/*
 * Base Selenide listener that ignores beforeEvent and rewrites event text through replacement
 * templates.
 */
package org.fenmelin.report.logevent

import com.codeborne.selenide.logevents.LogEvent

abstract class AbstractLogEventListener: com.codeborne.selenide.logevents.LogEventListener {

  abstract val replacementTemplates: Array<ReplacementDataTemplate>

  override fun beforeEvent(logEvent: LogEvent?) {
  }

  /**
   * The first template whose oldValue occurs in the event text wins, and its newValue replaces the
   * whole text; otherwise the text is returned as is.
   */
  fun replaceValue(logEvent: LogEvent?, replacementTemplates: Array<ReplacementDataTemplate>): String? {
    replacementTemplates.forEach { template ->
      if ("$logEvent".contains(template.oldValue)) {
        return template.newValue
      }
    }
    return "$logEvent"
  }
}
