package org.fenmelin.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class CurlExecutor {
    /**
     * Returns standard output only, each line ending in the platform separator, or null when the
     * process cannot be started or read.
     */
    fun executeCommand(vararg command: String): String? {
        val curlProcess = ProcessBuilder(*command)

        try {
            val p = curlProcess.start()

            val reader = BufferedReader(InputStreamReader(p.inputStream))
            val builder = StringBuilder()

            var line: String?
            while (reader.readLine().also { line = it } != null) {
                builder.append(line)
                builder.append(System.getProperty("line.separator"))
            }

            return builder.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
