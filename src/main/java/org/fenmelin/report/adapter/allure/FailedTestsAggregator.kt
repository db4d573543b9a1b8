/*
 * After each test that threw, appends a "--tests <method> " filter to one of three text files in
 * userDir. The file is chosen from the exception message.
 */
package org.fenmelin.report.adapter.allure

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import org.junit.jupiter.api.extension.AfterTestExecutionCallback
import org.junit.jupiter.api.extension.ExtensionContext

class FailedTestsAggregator(val userDir: String): AfterTestExecutionCallback {
    override fun afterTestExecution(context: ExtensionContext?) {
        if (context!!.executionException.isPresent) {
            // A null message becomes empty, which matches neither check and lands in failed.txt.
            val message = context.executionException.get().message ?: ""
            val skipped = message.contains("Assumption failed")
            val timeout = message.contains("timeout")
            // Method.toString() gives text such as "public void a.B.login()". Splitting on "void "
            // and then "(" leaves "a.B.login".
            val method = context.requiredTestMethod.toString().split("void ")[1].split("(")[0]

            // Messages containing "Assumption failed" go to timeout.txt when they also contain
            // "timeout", otherwise to skipped.txt. Everything else goes to failed.txt.
            val target = if (skipped)
                if (timeout)
                    File("$userDir/timeout.txt")
                else File("$userDir/skipped.txt")
            else File("$userDir/failed.txt")

            AllureFiles.createNewFile(target)

            // Append mode lets entries pile up on a single line separated by spaces.
            FileWriter(target, true).use { os ->
                BufferedWriter(os).use { bw ->
                    bw.write("--tests $method ")
                }
            }
        }
    }

}
