/*
 * Supplies JUnit 5 display names: classes and nested classes use their simple name passed through
 * replaceCamelCaseWithSpaces, and test methods are named from the class given in their
 * TestCaseDisplayName annotation.
 */
package org.fenmelin.junit5.displayname

import java.lang.reflect.Method
import org.fenmelin.utils.replaceCamelCaseWithSpaces

class DisplayNameGenerator : org.junit.jupiter.api.DisplayNameGenerator {

    override fun generateDisplayNameForNestedClass(nestedClass: Class<*>?): String = nestedClass!!
            .simpleName
            .replaceCamelCaseWithSpaces()

    override fun generateDisplayNameForMethod(testClass: Class<*>?, testMethod: Method?): String {
        var sb = StringBuilder("Untitled test")
        val case_ = testMethod?.getAnnotation(TestCaseDisplayName::class.java)?.case_?.java?.canonicalName
        if (case_!=null){
            sb = StringBuilder()
            // The whole canonical name is reformatted, then split on dots and reversed, so a class
            // a.b.C yields "C | b | a".
            val caseDisplayName = case_.replaceCamelCaseWithSpaces().replace("_", " ").split(".").reversed()
            caseDisplayName.forEach {
                sb.append(it).append(" | ")
            }
            // Drops the trailing " | " separator, which is three characters.
            return sb.toString().substring(0, sb.toString().length-3)
        }
        return sb.toString()
    }

    override fun generateDisplayNameForClass(testClass: Class<*>?): String = testClass!!
            .simpleName
            .replaceCamelCaseWithSpaces()
}
