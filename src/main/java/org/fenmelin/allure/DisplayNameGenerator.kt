/*
 * Supplies JUnit display names: classes and nested classes get their simple name split at
 * camel-case boundaries, while a method annotated with Case gets a name built from the referenced
 * class's canonical name, and any other method gets "Untitled test".
 */
package org.fenmelin.allure

import java.lang.reflect.Method

class DisplayNameGenerator : org.junit.jupiter.api.DisplayNameGenerator {
    override fun generateDisplayNameForNestedClass(nestedClass: Class<*>?): String {
        val simpleName = nestedClass!!.simpleName
        return replaceCamelCaseWithSpaces(simpleName)
    }

    override fun generateDisplayNameForMethod(testClass: Class<*>?, testMethod: Method?): String {
        val sb = StringBuilder("Untitled test")
        testMethod?.getAnnotation(Case::class.java)?.case_?.java?.canonicalName?.let { it ->
            with(sb) {
                clear()
                // Example: "org.app.LoginPage.Valid_Login" becomes "org.app.Login Page.Valid
                // Login", then its segments are reversed and joined as "Valid Login | Login Page |
                // app | org".
                val parts = replaceCamelCaseWithSpaces(it).replace("_", " ").split(".").reversed()
                for (s in parts) append(s).append(" | ")
                val s = this.toString()
                // Cuts the trailing " | " (three characters) left by the loop.
                return s.substring(0, sb.length - 3)
            }
        }
        return sb.toString()
    }

    override fun generateDisplayNameForClass(testClass: Class<*>?): String {
        val simpleName = testClass!!.simpleName
        return replaceCamelCaseWithSpaces(simpleName)
    }

    private fun replaceCamelCaseWithSpaces(name: String): String {
        // Inserts a space between a lowercase and an uppercase letter ("loginPage" to "login
        // Page") and before the last capital of an uppercase run ("HTMLParser" to "HTML Parser");
        // groups that did not match contribute nothing.
        return name.replace("([A-Z])([A-Z])([a-z])|([a-z])([A-Z])".toRegex(), "$1$4 $2$3$5")
    }
}
