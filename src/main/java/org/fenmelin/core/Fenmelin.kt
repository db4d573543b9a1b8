package org.fenmelin.core

import com.codeborne.selenide.Selenide
import com.codeborne.selenide.SelenideElement
import io.qameta.allure.model.Status
import java.net.URI
import org.fenmelin.report.logevent.LogEventProvider
import org.fenmelin.report.logevent.data.LogEventAction
import org.fenmelin.report.logevent.data.LogEventData
import org.openqa.selenium.Keys
import org.openqa.selenium.TimeoutException

/**
 * Runs [step] and reports it as one log event whatever the outcome. Any throwable is caught: it is
 * reported as FAILED and rethrown after reporting. Returns the step's result.
 */
fun invoke(
    label: String?,
    selenideElement: SelenideElement?,
    logEventAction: LogEventAction,
    parameter: Any? = null,
    step: () -> Any?
): Any? {
    /** Initialize error to contain the caught error */
    var error: Throwable? = null

    /** Initialize result to hold what [step] returns */
    var result: Any? = null

    /** Start calculating elapsed time */
    var elapsed = System.currentTimeMillis()

    /** Initialize the test status result */
    var status: Status = Status.PASSED

    // elapsed holds the start timestamp until a branch below replaces it with the duration.
    try {
        /** Start step */
        result = step.invoke()

        /** Calculate elapsed time */
        elapsed = System.currentTimeMillis() - elapsed

        status = Status.PASSED
    } catch (caughtError: Throwable) {
        /** Assign caught error */
        error = caughtError

        /** Calculate elapsed time */
        elapsed = System.currentTimeMillis() - elapsed

        status = Status.FAILED
    } finally {
        /** Report the step as a log event */
        LogEventProvider.provide(
            LogEventData(
                selenideElement,
                label,
                logEventAction,
                parameter,
                elapsed,
                status,
                result,
                error
            )
        )
    }

    /** Rethrow the caught error after it has been reported */
    error?.let { throw it }

    return result
}

fun open(baseUrl: String) {
    invoke(null, null, LogEventAction.OPEN, URI.create(baseUrl)) {
        try {
            Selenide.open(baseUrl)
        } catch (timeoutException: TimeoutException) {
            println("Check your connection!")
        }
    }
}

fun close() {
    invoke(null, null, LogEventAction.CLOSE) {
        Selenide.close()
    }
}

fun refresh() {
    invoke(null, null, LogEventAction.REFRESH) {
        Selenide.refresh()
    }
}

fun sleep(milliseconds: Long) {
    invoke(null, null, LogEventAction.SLEEP, milliseconds) {
        Selenide.sleep(milliseconds)
    }
}

fun sendKeys(vararg keys: Keys) {
    invoke(null, null, LogEventAction.SEND_KEYS, keys) {
        // apply returns the Actions object, which becomes the step's reported result.
        Selenide.actions().sendKeys(*keys).apply { perform() }
    }
}

val t: Thread
    get() = Thread.currentThread()
