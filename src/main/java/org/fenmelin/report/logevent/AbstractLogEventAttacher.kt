/*
 * Collects Selenide log events for each test into a buffer and attaches that buffer as text after
 * the test. Before execution the buffer and the remembered last event are reset. Each event is
 * passed through the replacement templates. After execution, the test's execution exception is
 * appended and the buffer is attached, then cleared.
 */
package org.fenmelin.report.logevent

import com.codeborne.selenide.logevents.LogEvent
import org.junit.jupiter.api.extension.AfterTestExecutionCallback
import org.junit.jupiter.api.extension.BeforeTestExecutionCallback
import org.junit.jupiter.api.extension.ExtensionContext
import org.fenmelin.report.adapter.allure.Attachment

abstract class AbstractLogEventAttacher(override val replacementTemplates: Array<ReplacementDataTemplate>):
  AbstractLogEventListener(), BeforeTestExecutionCallback, AfterTestExecutionCallback {

  var sb = StringBuilder()
  private var replacedLastLogEvent: String? = null

  override fun beforeTestExecution(context: ExtensionContext?) {
    sb.clear()
    replacedLastLogEvent = null
  }

  /**
   * JUnit returns the execution exception as an Optional, so its string form is appended, for
   * example Optional.empty when nothing was thrown.
   */
  override fun afterTestExecution(context: ExtensionContext?) {
    if (context != null) {
      val message = context.executionException
      sb.append("\n")
      sb.append("\n")
      sb.append(message)
    }

    Attachment.attachTxt("Selenide Logs", sb.toString())
    sb.clear()
  }

  /**
   * A nonempty text equal to the previous one adds a dot instead of a new line, so events A, A, A
   * become "A..".
   */
  override fun afterEvent(logEvent: LogEvent?) {
    val replacedCurrentLogEvent = replaceValue(logEvent, replacementTemplates)
    if (!replacedLastLogEvent.isNullOrEmpty() && replacedCurrentLogEvent == replacedLastLogEvent){
      sb.append(".")
    } else {
      sb.append("\n").append(replacedCurrentLogEvent)
    }

    replacedLastLogEvent = replacedCurrentLogEvent
  }
}
