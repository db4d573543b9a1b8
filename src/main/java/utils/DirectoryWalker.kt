package utils

import java.io.File

class DirectoryWalker {
    /**
     * Finds the file below the working directory whose path ends with [relativePath]; the File
     * carries the whole path, user.dir included.
     */
    fun findByRelativePath(relativePath: String): File =
        File(System.getProperty("user.dir")).walk().first { it.isFile && it.toPath().endsWith(relativePath) }
}
