/*
 * Checks that FailedTestsAggregator writes test outcomes into separate files of '--tests' entries.
 * A fixture with one passing, one failing and two aborted tests runs through the engine test kit.
 * A passing test is left out, a failing test goes to failed.txt, the 'no data' abort goes to
 * skipped.txt and the 'timeout of the page' abort goes to timeout.txt.
 */
package org.fenmelin.report.adapter.allure

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.RegisterExtension
import org.junit.platform.engine.discovery.DiscoverySelectors.selectClass
import org.junit.platform.testkit.engine.EngineTestKit

class FailedTestsAggregatorTest {
    class Fixture {
        companion object {
            val dir = File("target/failed-tests")

            /**
             * Registered statically on the companion, so one aggregator sees all four tests.
             */
            @JvmField
            @RegisterExtension
            val aggregator = FailedTestsAggregator(dir.path)
        }

        @Test fun passes() {}
        @Test fun fails() { assertEquals(1, 2) }
        @Test fun skipped() { assumeTrue(false, "no data") }
        @Test fun timedOut() { assumeTrue(false, "timeout of the page") }
    }

    @Test
    fun `failed, skipped and timed out tests go to their own files`() {
        // Clearing the folder first keeps entries from earlier runs out of the files, each of
        // which must hold exactly one entry.
        Fixture.dir.deleteRecursively()
        Fixture.dir.mkdirs()
        EngineTestKit.engine("junit-jupiter").selectors(selectClass(Fixture::class.java)).execute()
        val name = Fixture::class.java.name
        // Each entry is '--tests', then the nested class's binary name, a dot and the method name,
        // then a trailing space.
        assertEquals("--tests $name.fails ", File(Fixture.dir, "failed.txt").readText())
        assertEquals("--tests $name.skipped ", File(Fixture.dir, "skipped.txt").readText())
        assertEquals("--tests $name.timedOut ", File(Fixture.dir, "timeout.txt").readText())
        // A passing test leaves no file; this checks that no file is named after the passing
        // method.
        assertFalse(File(Fixture.dir, "passes").exists())
    }
}
