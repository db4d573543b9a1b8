/*
 * Assembles an HTML description for the current Allure test result. Construction opens the
 * html/body wrapper, then adds the test case's Description annotation text and a repository link
 * to its source file. Callers can then add documentation links, file links, property values or raw
 * strings in any order. Each of these goes into the one shared StringBuilder, followed by a
 * newline. apply closes the wrapper and hands the whole text to Allure, so it belongs after every
 * append and should run once.
 */
package org.fenmelin.report.adapter.allure.description

import io.qameta.allure.Allure

import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets

import org.apache.commons.io.IOUtils
import org.fenmelin.core.TestCase
import org.fenmelin.utils.replaceCamelCaseWithUnderscores

import utils.DirectoryWalker

/**
 * userDir is the local path prefix that is cut from file paths, and gitMasterUrl is the base put
 * in its place to form links.
 */
class DescriptionBuilder(val testCase: TestCase, val userDir: String, val gitMasterUrl: String) {

    private val htmlBodyOpen = "<html><body>"
    private val htmlBodyClose = "</body></html>"
    private val descriptionBuilder = StringBuilder()

    /**
     * Order matters here: the opening tag must come first so that the description block and the
     * class link sit inside the body.
     */
    init {
        descriptionBuilder.append(htmlBodyOpen)
        appendTestCaseDescription()
        appendTestCaseGitUrl()
    }

    fun appendDocUrl(documentationUrl: String) {
        val url = StringBuilder()
            .append("\n")
            .append("<div>")
            .append("<strong>").append("Test Case: ").append("</strong>")
            .append("<a href=\"${documentationUrl + generateDocUrl()}\">").append("Documentation").append("</a>")
            .append("</div>")
        descriptionBuilder.append(url).append("\n")
    }

    /**
     * Builds a documentation anchor from the test case class name: the dotted segments
     * in reverse order, joined with underscores and lowercased.
     */
    private fun generateDocUrl(): String {
        val url = StringBuilder()
        for (s in testCase::class.java.canonicalName.replaceCamelCaseWithUnderscores()
            .split(".").asReversed()) {
            url.append(s).append("_")
        }
        // Drops the underscore left after the last segment, then lowercases the result; for
        // example, a converted name a.b.C gives segments C, b, a and returns #_c_b_a.
        return "#_" + url.toString().substring(0, url.toString().length - 1).toLowerCase()
    }

    fun appendPropertyFile(propertyFile: File?, separator: String = "=") {
        // A null file adds nothing, not even the git link.
        if (propertyFile == null) return
        appendFileGitUrl(propertyFile, "Property File")
        val properties = FileInputStream(propertyFile).use { IOUtils.toString(it, StandardCharsets.UTF_8) }
        // Each line becomes one paragraph. Lines without the separator, including empty ones such
        // as the one after a trailing newline, are shown unchanged.
        val propertiesArray = properties.split("\n")
        val propertyFileText = StringBuilder().append("<h3>Values</h3>").append("<div>")
        propertiesArray.forEach {
            if (it.contains(separator)) {
                // Splits at the first separator only, so "k=v=w" shows as "k: v=w".
                propertyFileText.append("<p>").append(it.split(separator, limit = 2)[0]).append(": ")
                    .append("<strong>").append(it.split(separator, limit = 2)[1]).append("</strong>").append("</p>")
            } else {
                propertyFileText.append("<p>").append(it).append("</p>")
            }
        }
        propertyFileText.append("</div>")

        descriptionBuilder.append(propertyFileText).append("\n")
    }

    fun appendFileGitUrl(file: File?, label: String = "Data File") {
        if (file == null) return
        val fileText = StringBuilder()
            .append("\n")
            .append("<div>")
            .append("<strong>").append("$label: ").append("</strong>")
            .append("<a href=\"${getGitMasterUrl(file)}\">").append(file.nameWithoutExtension).append("</a>")
            .append("</div>")
        descriptionBuilder.append(fileText).append("\n")
    }

    fun appendString(string: String) {
        descriptionBuilder.append(string).append("\n")
    }

    fun apply() {
        descriptionBuilder.append(htmlBodyClose)
        Allure.descriptionHtml(descriptionBuilder.toString())
    }

    private fun appendTestCaseDescription() {
        val description = stringToHtmlText(getTestCaseDescription())
        if (description != null) {
            val descriptionText = StringBuilder()
                .append("""<div style="background-color: #fefacd; border:10px solid #fefacd;">""")
                .append("<p>").append(description).append("</p>")
                .append("</div>")
            descriptionBuilder.append(descriptionText).append("\n")
        }
    }

    private fun stringToHtmlText(string: String?): String? {
        val htmlText = StringBuilder()
        // A null input yields null, so no description block is added; a blank but non-null string
        // still yields a single <br>.
        if (string != null) {
            for (line in string.trim().lines()) {
                htmlText.append(line).append("<br>")
            }
        }
        return if (htmlText.isNotEmpty()) htmlText.toString() else null
    }

    private fun getTestCaseDescription(): String? {
        // Returns the value of the first Description annotation found on the runtime class, or
        // null if there is none.
        for (annotation in testCase::class.java.annotations) {
            if (annotation is Description) {
                return annotation.value
            }
        }
        return null
    }

    private fun appendTestCaseGitUrl() {
        // Maps the class name to a Kotlin source path and cuts any nested-class part after $:
        // a.b.Outer$Inner becomes a/b/Outer.kt.
        val testCaseFile = DirectoryWalker().findByRelativePath(
            testCase::class.java.name.replace(".", "/").substringBefore("$") + ".kt"
        )
        val fileText = StringBuilder()
            .append("\n")
            .append("<div>")
            .append("<strong>").append("Test Case Class: ").append("</strong>")
            .append("<a href=\"${getGitMasterUrl(testCaseFile)}\">").append(testCaseFile.nameWithoutExtension)
            .append("</a>")
            .append("</div>")
        descriptionBuilder.append(fileText).append("\n")
    }

    // Replaces the local user dir prefix of the file path with the repository URL.
    private fun getGitMasterUrl(file: File): String {
        // Assumes file.path starts with userDir: that many leading characters are dropped whatever
        // they are, and a shorter path throws.
        return gitMasterUrl + file.path.substring(userDir.length, file.path.length)
    }

}
