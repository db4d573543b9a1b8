/*
 * Runs after each JUnit 5 test to prepare the Allure results directory and, when the test threw,
 * to record a whole-page browser screenshot and a failed step. Every call first writes
 * environment.properties and categories.json through AllureFiles, which leaves either file alone
 * once it exists. On failure the screenshot is taken from Selenide's current driver, saved as a
 * PNG in the results directory, attached, and then deleted. Only an AssertionFailedError adds a
 * failed step; any other exception gets the screenshot alone.
 */
package org.fenmelin.report.adapter.allure

import com.assertthat.selenium_shutterbug.core.Shutterbug
import com.assertthat.selenium_shutterbug.utils.web.ScrollStrategy
import com.codeborne.selenide.WebDriverRunner
import io.qameta.allure.Allure
import io.qameta.allure.model.Status
import io.qameta.allure.model.StatusDetails
import io.qameta.allure.model.StepResult
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.jupiter.api.extension.AfterTestExecutionCallback
import org.junit.jupiter.api.extension.ExtensionContext
import org.opentest4j.AssertionFailedError

class AllureAfterTestExecutionCallback(
    val baseUrl: String,
    val categoriesJson: File,
    val allureResultsDir: String,
): AfterTestExecutionCallback {

    override fun afterTestExecution(context: ExtensionContext?) {
        AllureFiles.writeEnvironmentProperties(baseUrl, allureResultsDir)
        AllureFiles.copyCategories(categoriesJson, allureResultsDir)

        // The context is assumed non-null, since the !! throws otherwise. The screenshot is
        // attached before the step, so it comes first in the report.
        if (context!!.executionException.isPresent) {
            fullSizeScreenshot()
            appendAssertionFailedErrorStep(context)
        }
    }

    private fun appendAssertionFailedErrorStep(context: ExtensionContext?) {
        val throwable = context!!.executionException.get()
        assertionFailedErrorStep(throwable)
    }

    private fun fullSizeScreenshot() {
        val snapshot = Shutterbug.shootPage(WebDriverRunner.getWebDriver(), ScrollStrategy.WHOLE_PAGE)
        val wholePage = snapshot.image
        // A random UUID in the name means two failures writing to the same results directory never
        // pick the same file name.
        val outputFile = File("$allureResultsDir/${UUID.randomUUID()}-attachment.png")

        ImageIO.write(wholePage, "png", outputFile)

        Attachment.attachPng("Screenshot", outputFile)
        // The PNG only exists to feed attachPng and is removed once that call returns.
        outputFile.delete()
    }

    /**
     * The assertion message serves as the step name, the status message and the trace, so the
     * report shows it without the stack.
     */
    private fun assertionFailedErrorStep(throwable: Throwable) {
        if (throwable is AssertionFailedError) {
            val message = throwable.localizedMessage
            val details = StatusDetails().apply {
                this.message = message
                this.trace = message
            }

            val uuid = UUID.randomUUID().toString()

            Allure.getLifecycle()
                .run {
                    // The step is opened as PASSED only when a test case is current, and the next
                    // block switches it to FAILED with the details before closing it under the
                    // same uuid.
                    currentTestCase.ifPresent {
                        startStep(uuid, StepResult().apply {
                            this.name = message
                            status = Status.PASSED
                        })
                    }
                }

            Allure.getLifecycle()
                .run {
                    updateStep(uuid) { stepResult ->
                        stepResult.status = Status.FAILED
                        stepResult.statusDetails = details
                    }
                    stopStep(uuid)
                }
        }
    }
}
