@file:JvmName("TestCaseKt")

package org.fenmelin.core

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Properties
import org.fenmelin.data.DataFile

/**
 * Implementing classes get their fields set by reflection through the initFields extensions.
 */
interface TestCase {
    fun begin()
}

/**
 * This function is dedicated to initialize property fields by data files
 */
fun TestCase.initFieldsByDataFiles(vararg dataFile: DataFile): TestCase {
    // Only fields declared on the runtime class count, not inherited ones. A name match ignores
    // case, and a later DataFile overwrites an earlier match.
    dataFile.forEach { dataFileItem ->
        this::class.java.declaredFields.forEach { field ->
            if (field.name.contains(dataFileItem.fieldNamePrefix, true))
                field.set(this, dataFileItem.file)
        }
    }

    return this
}

/**
 * This function is dedicated to initialize property fields by test case property file
 */
fun TestCase.initFieldsByPropertyFile(propertyFile: File): TestCase {
    /** Initialize properties object */
    val properties = Properties()

    /** Load properties from property file */
    BufferedReader(FileReader(propertyFile)).use { properties.load(it) }

    /** Set fields */
    this::class.java.declaredFields.forEach { field ->
        properties.forEach { k, v ->
            if (field.name == k)
                // The key must equal the field name exactly. The value is the raw String, so only
                // String fields can take it.
                field.set(this, v)
        }
    }

    return this
}
