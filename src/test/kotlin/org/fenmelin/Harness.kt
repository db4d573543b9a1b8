package org.fenmelin

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.json.JSONObject
import org.junit.platform.engine.discovery.DiscoverySelectors.selectClass
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request
import org.junit.platform.launcher.core.LauncherFactory

val allureResults = File(System.getProperty("allure.results.directory", "allure-results"))

/**
 * Runs a fixture class through a JUnit launcher, so Allure's own listener records it as for a user,
 * and returns the Allure results it wrote, by test method name.
 */
fun runWithAllure(fixture: Class<*>): Map<String, JSONObject> {
    val before = allureResults.list()?.toSet() ?: emptySet()
    LauncherFactory.create().execute(request().selectors(selectClass(fixture)).build())
    return allureResults.listFiles { f -> f.name.endsWith("-result.json") && f.name !in before }!!
        .map { JSONObject(it.readText()) }
        .associateBy { it.getString("fullName").substringAfterLast('.') }
}

/** The attachments of an Allure result or step, as (name, type) to content. */
fun JSONObject.attachments(): Map<Pair<String, String>, String> =
    optJSONArray("attachments")?.map { it as JSONObject }
        ?.associate { (it.getString("name") to it.getString("type")) to File(allureResults, it.getString("source")).readText() }
        ?: emptyMap()

/** What [block] prints to standard output. */
fun printedBy(block: () -> Unit): String {
    val out = System.out
    val printed = ByteArrayOutputStream()
    System.setOut(PrintStream(printed, true))
    try {
        block()
    } finally {
        System.setOut(out)
    }
    return printed.toString()
}
