package org.fenmelin.data

import java.io.File

/**
 * Data class dedicated to holding the data file objects
 */
data class DataFile(val file: File?, val fieldNamePrefix: String)
