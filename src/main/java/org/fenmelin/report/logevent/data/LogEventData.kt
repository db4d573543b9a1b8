/*
 * Immutable record of one element action, with its timing, Allure status and outcome, handed to
 * listeners by LogEventProvider.
 */
package org.fenmelin.report.logevent.data

import com.codeborne.selenide.SelenideElement
import io.qameta.allure.model.Status

data class LogEventData(
  val selenideElement: SelenideElement?,
  val label: String?,
  val action: LogEventAction,
  val parameter: Any?,
  val duration: Long,
  val status: Status,
  val result: Any?,
  val throwable: Throwable?)
