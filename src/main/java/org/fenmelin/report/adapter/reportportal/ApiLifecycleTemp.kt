/*
 * Runs one manual pass through the ReportPortal API lifecycle: a launch holding a suite, a test,
 * and a step with logs, file attachments and two nested steps. Each start call returns an id that
 * later calls use as the launch or the parent, and items are finished innermost first, ending with
 * the launch.
 */
package org.fenmelin.report.adapter.reportportal

import java.io.File

import org.fenmelin.report.adapter.reportportal.data.IssueTypeLocator
import org.fenmelin.report.adapter.reportportal.data.LogLevel
import org.fenmelin.report.adapter.reportportal.data.ReportPortalStepStatus

@Deprecated("Temp")
object ApiLifecycleTemp {

    @JvmStatic
    fun main(args: Array<String>) {
        val jsonFile =
            File("/home/tester/IdeaProjects/testing/client/bpm-automation-testing/source/apps/fundstransfer/resources/fundstransfer/qa/mobile/clone.json")
        val imageFile = File("/home/tester/tester/pics/coal2.jpg")

        val apiLifecycle = ReportPortalApiLifecycle()

        // launchId is passed to every later call alongside the item that call targets.
        val launchId = apiLifecycle.startLaunch("funds_transfer_launch", "first curl launch")
        val suiteId = apiLifecycle.startSuite(launchId, "new_suite", "any suite description")
        val parentItemId = apiLifecycle.startTest(launchId, suiteId, "new_container", "any container")
        val stepItemId = apiLifecycle.startStep(launchId, parentItemId, "new_step", "any step description")
        apiLifecycle.attachLogToTestItem(launchId, stepItemId, "TEST MESSAGE", "error")
        apiLifecycle.attachFileToTestItem(launchId, launchId, jsonFile, "some message", LogLevel.error)

        apiLifecycle.attachFileToTestItem(launchId, stepItemId, imageFile, "some message", LogLevel.trace)
        // Nested steps hang under stepItemId and must finish before it does.
        val nestedItem1 = apiLifecycle.startNestedStep(launchId, stepItemId, "new_nested_step")

        apiLifecycle.attachFileToTestItem(launchId, nestedItem1, jsonFile, "some message", LogLevel.debug)
        apiLifecycle.attachLogToTestItem(launchId, nestedItem1, "TEST MESSAGE1", "error")
        apiLifecycle.attachLogToTestItem(launchId, nestedItem1, "TEST MESSAGE2", "error")
        apiLifecycle.attachLogToTestItem(launchId, nestedItem1, "TEST MESSAGE3", "error")
        apiLifecycle.finishNestedStep(launchId, nestedItem1, ReportPortalStepStatus.passed)
        val nestedItem2 = apiLifecycle.startNestedStep(launchId, stepItemId, "new_nested_step")
        apiLifecycle.finishNestedStep(launchId, nestedItem2, ReportPortalStepStatus.failed)
        // The step closes as failed, with an issue type locator and a comment, only after both
        // nested steps are finished.
        apiLifecycle.finishStep(launchId, stepItemId, ReportPortalStepStatus.failed, IssueTypeLocator.AB001, "comment")
        apiLifecycle.finishTest(launchId, parentItemId)
        apiLifecycle.finishSuite(launchId, suiteId)
        // The launch is finished last, once all its items are closed.
        apiLifecycle.finishLaunch(launchId)
    }

}
