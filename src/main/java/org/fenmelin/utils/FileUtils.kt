/*
 * Asserts through JUnit that a file's name contains the given text.
 */
package org.fenmelin.utils

import java.io.File
import org.junit.jupiter.api.Assertions

fun File.assertName(name: String){
    Assertions.assertTrue(this.name.contains(name),
        "File name is incorrect!")
}
