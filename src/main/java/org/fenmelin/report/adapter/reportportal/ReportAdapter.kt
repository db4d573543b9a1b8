/*
 * Mirrors a JUnit 5 test class into ReportPortal through ReportPortalApiLifecycle, and also turns
 * step callbacks and log events into nested steps and log lines. beforeAll creates the lifecycle
 * and starts a launch and a suite, and beforeTestExecution starts a test under that suite.
 * afterTestExecution records any failure and finishes the test, and afterAll finishes the suite
 * and the launch. Between these calls, onStart opens nested steps, which stack up in
 * openNestedSteps. Each log event is formatted and attached to the innermost open step, or else to
 * the test. The id fields and the step stack are shared state, so most calls need beforeAll to
 * have run first, because they dereference the lifecycle and the launch id with !!.
 */
package org.fenmelin.report.adapter.reportportal

import com.codeborne.selenide.Condition
import java.io.File
import java.net.URI
import org.junit.jupiter.api.extension.AfterAllCallback
import org.junit.jupiter.api.extension.AfterTestExecutionCallback
import org.junit.jupiter.api.extension.BeforeAllCallback
import org.junit.jupiter.api.extension.BeforeTestExecutionCallback
import org.junit.jupiter.api.extension.ExtensionContext
import org.fenmelin.report.StepListener
import org.fenmelin.report.adapter.reportportal.data.IssueTypeLocator
import org.fenmelin.report.adapter.reportportal.data.ReportPortalStepStatus
import org.fenmelin.report.logevent.LogEventListener
import org.fenmelin.report.logevent.data.LogEventData
import org.openqa.selenium.By
import org.openqa.selenium.Keys

/**
 * One instance carries one launch at a time, and its state is plain mutable fields with no
 * synchronization.
 */
class ReportAdapter : LogEventListener, StepListener,
    BeforeAllCallback, BeforeTestExecutionCallback, AfterTestExecutionCallback, AfterAllCallback {

    /**
     * Set by beforeAll and cleared by afterAll, and every lifecycle call passes it.
     */
    var launchUuid: String? = null
    var suiteUuid: String? = null
    /**
     * Non-null only between beforeTestExecution and afterTestExecution, and it decides whether a
     * log or step with no open parent step is reported at all.
     */
    var testUuid: String? = null
    /**
     * Stack of nested-step ids with the innermost last; onStart pushes and onFinally pops.
     */
    var openNestedSteps: ArrayList<String> = arrayListOf()
    /**
     * Created in beforeAll and never cleared, so the null checks in the step callbacks only skip
     * calls made before the first beforeAll.
     */
    var reportPortalApiLifecycle: ReportPortalApiLifecycle? = null

    override fun onReceive(logEventData: LogEventData) {

        // Turns the action's enum name into words, for example SET_VALUE becomes "set value".
        val action = logEventData.action.name.toLowerCase().replace("_", " ")
        val parameter = logEventData.parameter
        // Picks a suffix by runtime type, for example Int 3 gives " index: 3" and Long 500 gives "
        // 500 ms"; any other type, or null, gives an empty suffix.
        val parameterText = if (parameter != null) {
            when (parameter) {
                is String -> {
                    " text: $parameter"
                }
                is Condition -> {
                    " $parameter"
                }
                is Short -> {
                    " seconds: $parameter"
                }
                is Int -> {
                    " index: $parameter"
                }
                is Long -> {
                    " $parameter ms"
                }
                is URI -> {
                    " url: $parameter"
                }
                is File -> {
                    " file: ${parameter.path}"
                }
                is By -> {
                    " by: $parameter"
                }
                is Array<*> -> {
                    // Elements follow one leading space, and every listed type except CharSequence
                    // adds a trailing space; other element types are dropped, so
                    // arrayOf(Keys.ENTER, 2) gives " ENTER 2 ".
                    val result = StringBuilder()
                    result.append(" ")
                    parameter.forEach {
                        when (it) {
                            is CharSequence -> {
                                result.append("$it")
                            }
                            is Int -> {
                                result.append("${it}").append(" ")
                            }
                            is File -> {
                                result.append("${it.path}").append(" ")
                            }
                            is Condition -> {
                                result.append("${it}").append(" ")
                            }
                            is By -> {
                                result.append("${it}").append(" ")
                            }
                            is Keys -> {
                                result.append("${it.name}").append(" ")
                            }
                        }
                    }
                    result.toString()
                }
                else -> {
                    ""
                }
            }
        } else {
            ""
        }
        val parResult = logEventData.result
        // Only String, Boolean and File results are shown, for example true gives " result: true".
        val result = if (parResult != null) {
            when (parResult) {
                is String -> {
                    " result: $parResult"
                }
                is Boolean -> {
                    " result: $parResult"
                }
                is File -> {
                    " result: ${parResult.path}"
                }
                else -> {
                    ""
                }
            }
        } else {
            ""
        }

        // A present label is quoted ahead of the action, so label login with action CLICK gives
        // "'login' click".
        val name = logEventData.label

        if (openNestedSteps.isNotEmpty()) { // Лог прикрепляется к последнему открытому степу
            if (name != null) {
                // Step logs are sent with level "info", and test-level logs below pass a different
                // level argument.
                reportPortalApiLifecycle!!.attachLogToTestItem(
                    launchUuid!!,
                    openNestedSteps.last(),
                    "'$name' $action$parameterText$result",
                    "info"
                )
            } else {
                reportPortalApiLifecycle!!.attachLogToTestItem(
                    launchUuid!!,
                    openNestedSteps.last(),
                    "$action$parameterText$result",
                    "info"
                )
            }
        } else if (testUuid != null) {
            // Если существует тест, но нет открытого степа, лог прикрепляется к тесту
            if (name != null) {
                reportPortalApiLifecycle!!.attachLogToTestItem(
                    launchUuid!!,
                    testUuid!!,
                    "'$name' $action$parameterText$result",
                    ""
                )
            } else {
                reportPortalApiLifecycle!!.attachLogToTestItem(
                    launchUuid!!,
                    testUuid!!,
                    "$action$parameterText$result",
                    ""
                )
            }
        }
    }

    /**
     * Returns the new step's id, or null when there is no parent, which tells onStart not to push
     * anything.
     */
    private fun startNested(stepName: String): String? {
        return if (openNestedSteps.isNotEmpty()) { // Вложенный степ открывается внутри последнего открытого степа
            reportPortalApiLifecycle!!.startNestedStep(launchUuid!!, openNestedSteps.last(), stepName)
        } else if (testUuid != null) {
            // Если существует тест, но нет открытого степа, степ открывается внутри теста
            reportPortalApiLifecycle!!.startNestedStep(launchUuid!!, testUuid!!, stepName)
        } else {
            null
        }
    }

    override fun beforeAll(context: ExtensionContext) {
        // Starting a run
        reportPortalApiLifecycle = ReportPortalApiLifecycle()
        // The launch gets a fixed name, and the suite is keyed by the container's display name and
        // unique id.
        launchUuid = reportPortalApiLifecycle!!.startLaunch("launch", "")

        suiteUuid = reportPortalApiLifecycle!!.startSuite(
            launchUuid!!,
            context.displayName,
            context.uniqueId
        )
    }

    override fun beforeTestExecution(context: ExtensionContext) {
        // If no suite was started, no test is started either, so testUuid stays null and later
        // logs fall through to being dropped.
        if (suiteUuid != null) {
            testUuid = reportPortalApiLifecycle!!.startTest(
                launchUuid!!,
                suiteUuid!!,
                context.displayName,
                context.uniqueId
            )
        }
    }

    override fun afterTestExecution(context: ExtensionContext?) {

        // A failure is recorded as an extra step under the test, named by the error message (or
        // by the error's class when it has none), before the test is finished.
        val testFailed = context!!.executionException
        // executionException is present only when the test body threw.
        if (testFailed.isPresent) {
            val throwable = context.executionException.get()
            val errorMessage: String = throwable.localizedMessage ?: throwable.toString()
            var stepStatus = ReportPortalStepStatus.failed
            // The choice rests on message text alone, so any failure whose message contains this
            // phrase is reported as skipped rather than failed.
            if (errorMessage.contains("Assumption failed")) {
                stepStatus = ReportPortalStepStatus.skipped
            }

            // This is a plain step under the test, not a nested step, and it needs testUuid, which
            // beforeTestExecution set only if a suite existed.
            val testStepUuid =
                reportPortalApiLifecycle!!.startStep(launchUuid!!, testUuid!!, errorMessage, "")
            reportPortalApiLifecycle!!.finishStep(
                launchUuid!!,
                testStepUuid,
                stepStatus,
                IssueTypeLocator.PB001
            )
        }

        // Test completion
        reportPortalApiLifecycle!!.finishTest(launchUuid!!, testUuid!!)
        // Clearing the id stops later logs from attaching to a test that is already finished.
        testUuid = null
    }

    override fun afterAll(context: ExtensionContext?) {
        // Suite completion
        reportPortalApiLifecycle!!.finishSuite(launchUuid!!, suiteUuid!!)

        // Completing a run
        reportPortalApiLifecycle!!.finishLaunch(launchUuid!!)
        // Only the ids are cleared, and the lifecycle object and any leftover entries in
        // openNestedSteps stay.
        suiteUuid = null
        launchUuid = null
    }

    override fun onStart(uuid: String, name: String) {
        if (reportPortalApiLifecycle != null) {
            // The step is opened inside the last open step, or inside the test when none is open,
            // and pushed as the innermost open step, so later logs and finishes target it. With
            // neither open, the step is not reported and nothing is pushed.
            startNested(name)?.let { openNestedSteps.add(it) }
        }
    }

    /**
     * Finishes the innermost step as passed but leaves it on the stack, because onFinally does the
     * popping, so onTry or onCatch must come before onFinally.
     */
    override fun onTry(uuid: String) {
        if (reportPortalApiLifecycle != null && openNestedSteps.isNotEmpty()) {
            reportPortalApiLifecycle!!.finishNestedStep(launchUuid!!, openNestedSteps.last(), ReportPortalStepStatus.passed)
        }
    }

    override fun onCatch(uuid: String, e: Throwable) {
        // Same as onTry but with failed status. The Throwable is not logged here, so the failure
        // shows only as the step status.
        if (reportPortalApiLifecycle != null && openNestedSteps.isNotEmpty()) {
            reportPortalApiLifecycle!!.finishNestedStep(launchUuid!!, openNestedSteps.last(), ReportPortalStepStatus.failed)
        }
    }

    override fun onFinally(uuid: String) {
        // Pops the step pushed by the matching onStart, so steps close in reverse order of
        // opening. A step that onStart did not push leaves the list empty, and nothing is popped.
        if (openNestedSteps.isNotEmpty()) openNestedSteps.removeAt(openNestedSteps.lastIndex)
    }

}
