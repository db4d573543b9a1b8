package org.fenmelin.report.logevent

import com.codeborne.selenide.Selenide
import com.codeborne.selenide.Selenide.element
import com.codeborne.selenide.logevents.SelenideLogger
import org.fenmelin.Browser
import org.fenmelin.attachments
import org.fenmelin.printedBy
import org.fenmelin.runWithAllure
import org.fenmelin.utils.LogEventPrinter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.extension.RegisterExtension

class SelenideLogTest {
    object HidePassword : ReplacementDataTemplate {
        override val oldValue = "s3cret"
        override val newValue = "password typed"
    }

    class Attacher : AbstractLogEventAttacher(arrayOf(HidePassword))
    class Printer : AbstractLogEventPrinter(arrayOf(HidePassword))

    @TestMethodOrder(MethodOrderer.MethodName::class)
    class Fixture {
        companion object {
            @JvmField
            @RegisterExtension
            val attacher = Attacher()
        }

        @Test
        fun opens() {
            Selenide.open(Browser.page("selenide-log", "<input id='password'><button id='go'>Go</button>"))
        }

        @Test
        fun types() {
            opens()
            element("#password").setValue("s3cret")
            repeat(3) { element("#go").click() }
        }
    }

    private fun printed(listener: com.codeborne.selenide.logevents.LogEventListener, block: () -> Unit): String {
        SelenideLogger.addListener("printer", listener)
        try {
            return printedBy(block)
        } finally {
            SelenideLogger.removeListener<Nothing>("printer")
        }
    }

    @Test
    fun `Selenide events are attached and printed, replaced and with repeats as dots`() {
        SelenideLogger.addListener("attacher", Fixture.attacher)
        var logs = ""
        val printed = try {
            printed(Printer()) {
                logs = runWithAllure(Fixture::class.java).getValue("types").attachments().getValue("Selenide Logs" to "text/plain")
            }
        } finally {
            SelenideLogger.removeListener<Nothing>("attacher")
        }
        // types opens the page opens has just opened, and its log still starts with the open
        assertTrue(logs.startsWith("\n\$(\"open\") file:"), logs)
        assertTrue(logs.endsWith("\npassword typed\n\$(\"#go\") click()..\n\nOptional.empty"), logs)
        assertTrue(printed.startsWith("\n\$(\"open\") file:"), printed)
        assertTrue(printed.endsWith("\npassword typed\n\$(\"#go\") click().."), printed)
        assertEquals("\$(\"#go\") click()\n", printed(LogEventPrinter) { element("#go").click() })
    }
}
