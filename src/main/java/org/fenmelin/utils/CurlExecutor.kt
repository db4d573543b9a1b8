/*
 * Runs an external command and returns everything it wrote to standard output, with each line
 * followed by the platform line separator. The command's input is closed at once, and its exit
 * code is not checked. Any IOException is printed and turns into a null result.
 */
package org.fenmelin.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class CurlExecutor {
    fun executeCommand(vararg command: String): String? {
        val processBuilder = ProcessBuilder(*command)

        try {
            // Standard error is never read, so it is discarded rather than left in an open pipe.
            val curlProcess = processBuilder.redirectError(ProcessBuilder.Redirect.DISCARD).start()
            // Closing the child's input tells it no data will come, so a command waiting on input
            // does not hang.
            curlProcess.outputStream.close()

            val builder = StringBuilder()

            BufferedReader(InputStreamReader(curlProcess.inputStream)).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    builder.append(line)
                    builder.append(System.getProperty("line.separator"))
                }
            }
            // Output is drained before waiting, so a child that fills its pipe cannot block while
            // this thread waits on it.
            curlProcess.waitFor()

            return builder.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
