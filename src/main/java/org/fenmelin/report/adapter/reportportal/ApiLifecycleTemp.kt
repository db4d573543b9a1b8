package org.fenmelin.report.adapter.reportportal

import java.io.File

import org.fenmelin.report.adapter.reportportal.data.IssueTypeLocator
import org.fenmelin.report.adapter.reportportal.data.LogLevel
import org.fenmelin.report.adapter.reportportal.data.ReportPortalStepStatus

@Deprecated("Temp")
object ApiLifecycleTemp {

    /**
     * JvmStatic gives the object a real static main, so it can be run directly.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        // Absolute local paths; both files must exist for the attach calls.
        val file1 =
            File("/home/tester/IdeaProjects/testing/client/bpm-automation-testing/source/apps/fundstransfer/resources/fundstransfer/qa/mobile/clone.json")
        val ttacheFile = File("/home/tester/tester/pics/coal2.jpg")

        val apiLifecycle = ReportPortalApiLifecycle()

        // The launch id is passed first to every later call.
        val rootItemId = apiLifecycle.startLaunch("funds_transfer_launch", "first curl launch")
        val suiteId = apiLifecycle.startSuite(rootItemId, "new_suite", "any suite description")
        // Start calls follow the hierarchy: suite in launch, test in suite, step in test, nested
        // step in step.
        val parentItemId = apiLifecycle.startTest(rootItemId, suiteId, "new_container", "any container")
        val stepItemId = apiLifecycle.startStep(rootItemId, parentItemId, "new_step", "any step description")
        apiLifecycle.attachLogToTestItem(rootItemId, stepItemId, "TEST MESSAGE", "error")
        // The launch id is given as the item, so this file attaches to the launch itself.
        apiLifecycle.attachFileToTestItem(rootItemId, rootItemId, file1, "some message", LogLevel.error)

        apiLifecycle.attachFileToTestItem(rootItemId, stepItemId, ttacheFile, "some message", LogLevel.trace)
        val nesterItem1 = apiLifecycle.startNestedStep(rootItemId, stepItemId, "new_nested_step")

        apiLifecycle.attachFileToTestItem(rootItemId, nesterItem1, file1, "some message", LogLevel.debug)
        apiLifecycle.attachLogToTestItem(rootItemId, nesterItem1, "TEST MESSAGE1", "error")
        apiLifecycle.attachLogToTestItem(rootItemId, nesterItem1, "TEST MESSAGE2", "error")
        apiLifecycle.attachLogToTestItem(rootItemId, nesterItem1, "TEST MESSAGE3", "error")
        // Nested steps are finished before their parent step, and the chain closes in reverse
        // order up to the launch.
        apiLifecycle.finishNestedStep(rootItemId, nesterItem1, ReportPortalStepStatus.passed)
        val nesterItem2 = apiLifecycle.startNestedStep(rootItemId, stepItemId, "new_nested_step")
        apiLifecycle.finishNestedStep(rootItemId, nesterItem2, ReportPortalStepStatus.failed)
        apiLifecycle.finishStep(rootItemId, stepItemId, ReportPortalStepStatus.failed, IssueTypeLocator.AB001, "comment")
        apiLifecycle.finishTest(rootItemId, parentItemId)
        apiLifecycle.finishSuite(rootItemId, suiteId)
        apiLifecycle.finishLaunch(rootItemId)
    }

}
