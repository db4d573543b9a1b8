/*
 * Loads a properties file into a string map for tests, after adding the file to the Allure report
 * as a description.
 */
package org.fenmelin

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.HashMap
import java.util.Properties
import org.fenmelin.allure.AllureFiles
import org.fenmelin.utils.NonNullMap

object TestValues {
    fun initValues(values: File): NonNullMap<String, String> {
        val map: MutableMap<String, String> = HashMap()
        val properties = Properties()

        AllureFiles.addDescriptionFromFile(values)

        BufferedReader(FileReader(values)).use { reader -> properties.load(reader) }
        // Properties.load stores only String keys and values, so these casts hold.
        properties.forEach { k, v -> map[k as String] = v as String }

        return NonNullMap(map)
    }
}
