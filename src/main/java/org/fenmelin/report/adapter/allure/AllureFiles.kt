/*
 * Writes Allure's run metadata into the results directory and creates that directory, with its
 * parents, when it is missing. Both the environment properties and the categories copy are written
 * only when their target file does not exist yet, so the first call in a run fixes their contents.
 */
package org.fenmelin.report.adapter.allure

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

object AllureFiles {
    fun writeEnvironmentProperties(baseUrl: String, allureResultsDir: String) {
        checkAllureResultsDir(allureResultsDir)
        val environmentFile = File(allureResultsDir, "environment.properties")

        if (!environmentFile.exists()) {
            // With append set to false the stream would truncate, but this branch only runs for a
            // file that did not exist.
            FileOutputStream(createNewFile(environmentFile), false)
                .use { fos ->
                    val properties = Properties().apply {
                        setProperty("OS", System.getProperty("os.name"))
                        setProperty("Env", baseUrl)
                        setProperty("User", System.getProperty("user.name"))
                    }

                    // A null comment still leaves store writing a leading date line before the
                    // three keys.
                    properties.store(fos, null)
                    fos.flush()
                    fos.close()
                }
        }
    }

    fun copyCategories(categoriesJsonFile: File, allureResultsDir: String) {
        checkAllureResultsDir(allureResultsDir)
        val target = File("$allureResultsDir/categories.json")

        if (!target.exists()) {
            // The whole source is copied from position 0 for source.size() bytes. A missing
            // categoriesJsonFile makes FileInputStream throw FileNotFoundException.
            FileInputStream(categoriesJsonFile).channel.use { source ->
                FileOutputStream(target).channel.use { destination ->
                    destination.transferFrom(source, 0, source.size())
                }
            }
        }
    }

    /**
     * Returns the same File whether it was just created or already existed. The result of
     * File.createNewFile is ignored, and the parent directory must already exist.
     */
    fun createNewFile(file: File): File {
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    private fun checkAllureResultsDir(allureResultsDir: String) {
        val dir = File(allureResultsDir)

        if (!dir.exists()) {
            dir.mkdirs()
        }
    }


}
