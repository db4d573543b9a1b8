/*
 * Checks the HTML description that DescriptionBuilder puts on an Allure test. It expects the
 * @Description text, a link to the test's source file, a documentation anchor, a link to the
 * properties file, and the file's values. The fixture builds and applies the description inside a
 * test run through the launcher. The outer test then searches the recorded HTML for each fragment.
 */
package org.fenmelin.report.adapter.allure.description

import java.io.File
import org.fenmelin.core.TestCase
import org.fenmelin.runWithAllure
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DescriptionBuilderTest {
    /**
     * Each newline becomes <br>, and one more <br> follows the last line.
     */
    @Description("Signs in\nwith a valid user")
    class SignIn : TestCase {
        override fun begin() {}
    }

    class Fixture {
        @Test
        fun described() {
            val userDir = System.getProperty("user.dir")
            // The password value contains '=', and the expected HTML keeps everything after the
            // first '=' as the value.
            val properties = File(userDir, "target/sign_in.properties").apply { writeText("user=admin\npassword=s3cret=42") }
            // The user directory is given as the root, so the file links are relative to it and
            // joined to the repository base.
            DescriptionBuilder(SignIn(), userDir, "https://git.example/master").apply {
                appendDocUrl("https://docs.example/cases")
                appendPropertyFile(properties)
                apply()
            }
        }
    }

    @Test
    fun `the description holds the text, the links and the values`() {
        val html = runWithAllure(Fixture::class.java).getValue("described").getString("descriptionHtml")
        // The doc anchor is the test case class, its enclosing class and the package parts,
        // innermost first, in snake case behind a leading underscore.
        listOf(
            "<p>Signs in<br>with a valid user<br></p>",
            "<a href=\"https://git.example/master/src/test/kotlin/org/fenmelin/report/adapter/allure/description/DescriptionBuilderTest.kt\">DescriptionBuilderTest</a>",
            "<a href=\"https://docs.example/cases#_sign_in_description_builder_test_description_allure_adapter_report_fenmelin_org\">",
            "<a href=\"https://git.example/master/target/sign_in.properties\">sign_in</a>",
            "<p>user: <strong>admin</strong></p>",
            "<p>password: <strong>s3cret=42</strong></p>"
        ).forEach { assertTrue(html.contains(it), "$it in $html") }
    }
}
