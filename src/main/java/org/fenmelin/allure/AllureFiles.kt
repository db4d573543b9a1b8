/*
 * Prepares an Allure results directory and attaches HTML descriptions to the current Allure test.
 * The two writers first create the directory and its parents, then write their file only when it
 * is absent, so an existing environment.properties or categories.json is never overwritten. The
 * description methods read whole files as UTF-8 and pass one HTML document to
 * Allure.descriptionHtml, with description-file content placed ahead of the property lines.
 */
package org.fenmelin.allure

import com.codeborne.selenide.Configuration
import io.qameta.allure.Allure
import org.apache.commons.io.IOUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.Properties

object AllureFiles {
    fun writeEnvironmentProperties(allureResultsDir: String) {
        checkAllureResultsDir(allureResultsDir)
        val environmentFile = File(allureResultsDir, "environment.properties")
        if (!environmentFile.exists()) {
            FileOutputStream(createNewFile(environmentFile), false).use { fos ->
                with(Properties()) {
                    // Values come from JVM system properties and Selenide's Configuration.baseUrl;
                    // Properties.store writes them as key=value lines after a timestamp comment.
                    setProperty("OS", System.getProperty("os.name"))
                    setProperty("Env", Configuration.baseUrl)
                    setProperty("User", System.getProperty("user.name"))
                    store(fos, null)
                    fos.flush()
                    fos.close()
                }
            }
        }
    }

    fun copyCategories(categoriesJsonFile: File, allureResultsDir: String) {
        checkAllureResultsDir(allureResultsDir)
        val target = File("$allureResultsDir/categories.json")
        if (!target.exists()) {
            FileInputStream(categoriesJsonFile).channel.use { source ->
                FileOutputStream(target).channel.use { destination ->
                    destination.transferFrom(source, 0, source.size())
                }
            }
        }
    }

    fun addDescriptionFromFile(propertyFile: File?, descriptionFile: File?) {
        Allure.descriptionHtml("<html><body>${fromDescriptionFile(descriptionFile)}${fromPropertyFile(propertyFile)}</body></html>")
    }

    fun addDescriptionFromFile(propertyFile: File?) {
        Allure.descriptionHtml("<html><body>${fromPropertyFile(propertyFile)}</body></html>")
    }

    private fun fromPropertyFile(propertyFile: File?): String {
        return if (propertyFile == null) ""
        else {
            val result = FileInputStream(propertyFile).use { IOUtils.toString(it, StandardCharsets.UTF_8) }
            // Splits on "\n" only, so a file with CRLF line endings keeps a trailing carriage
            // return in each value.
            val target = result.split("\n")
            with(StringBuilder("<h3>Values</h3>")) {
                append("<p>").append("Property File: ${propertyFile.nameWithoutExtension}").append("</p>")
                // Each line containing "=" splits at its first "=" only, so "url=a=b" becomes
                // "<p>url: <strong>a=b</strong></p>"; other lines, blank ones included, become
                // plain paragraphs, and no text is HTML-escaped.
                for (v in target) if (v.contains("=")) append("<p>").append(v.split("=", limit = 2)[0]).append(": ").append("<strong>").append(v.split("=", limit = 2)[1])
                    .append("</strong>").append("</p>") else append("<p>").append(v).append("</p>")
                this.toString()
            }
        }
    }

    private fun fromDescriptionFile(descriptionFile: File?): String {
        return if (descriptionFile == null) ""
        else {
            val s = FileInputStream(descriptionFile).use { IOUtils.toString(it, StandardCharsets.UTF_8) }
            // The description content is inserted as raw HTML, followed by a paragraph naming the
            // file without its extension.
            with(StringBuilder(s).append("<p>").append("Description File: ${descriptionFile.nameWithoutExtension}").append("</p>")) {
                this.toString()
            }
        }
    }

    private fun createNewFile(file: File): File {
        if (!file.exists()) file.createNewFile()
        return file
    }

    private fun checkAllureResultsDir(allureResultsDir: String) {
        val dir = File(allureResultsDir)
        if (!dir.exists()) dir.mkdirs()
    }
}
