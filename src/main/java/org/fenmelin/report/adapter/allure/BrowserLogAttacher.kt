package org.fenmelin.report.adapter.allure

import com.codeborne.selenide.Selenide
import java.util.HashMap
import java.util.logging.Level
import org.junit.jupiter.api.extension.AfterTestExecutionCallback
import org.junit.jupiter.api.extension.ExtensionContext
import org.fenmelin.data.LogType

class BrowserLogAttacher: AfterTestExecutionCallback {
    /**
     * Keeps one level per log type. Enabling a type again replaces its level.
     */
    private val logTypesToSave: HashMap<LogType, Level> = HashMap()

    /**
     * Enable saving the logs of the given type and level when the test is over.
     *
     * @param logType Log type.
     * @param logLevel Log level.
     */
    fun enableLogs(logType: LogType?, logLevel: Level?): BrowserLogAttacher? {
        // A null type or level throws NullPointerException.
        logTypesToSave.put(logType!!, logLevel!!)
        return this
    }

    fun disableLogs(logType: LogType?): BrowserLogAttacher? {
        // Removing a type that was never enabled does nothing.
        logTypesToSave.remove(logType)
        return this
    }

    /**
     * Fetch the logs of given type and level, joined into one string.
     *
     */
    private fun getBrowserLogs(logType: LogType, level: Level): String {
        // Entries are separated by a blank line. No entries gives "", which is still attached as
        // an empty text.
        return Selenide.getWebDriverLogs(logType.toString(), level).joinToString("\n\n")
    }

    override fun afterTestExecution(context: ExtensionContext?) {
        // With no log types enabled, nothing is attached.
        if (!logTypesToSave.isEmpty()) {
            for ((logType, level) in logTypesToSave) {
                Attachment
                    .attachTxt("Browser Logs (Log Type: $logType, Level: $level)", getBrowserLogs(logType, level))
            }
        }
    }
}
