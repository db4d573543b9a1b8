/*
 * Runs a fixture with a registered ReportAdapter through the JUnit engine test kit, then rebuilds
 * the report tree from the server answers printed as 'response:' lines. The same adapter is also
 * registered for steps and log events, only for the run, and removed in finally. The checks
 * require that every item belongs to one launch and is finished. They also check the parent chain
 * from suite to test to outer step to inner step, the failure items under the failing tests, and
 * the log on the innermost step. A second test runs ApiLifecycleTemp.main and checks that its
 * launch and five items finish.
 */
package org.fenmelin.report.adapter.reportportal

import org.fenmelin.core.invoke
import org.fenmelin.printedBy
import org.fenmelin.report.ReportProvider
import org.fenmelin.report.StepProvider
import org.fenmelin.report.logevent.LogEventProvider
import org.fenmelin.report.logevent.data.LogEventAction
import org.json.JSONObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.RegisterExtension
import org.junit.platform.engine.discovery.DiscoverySelectors.selectClass
import org.junit.platform.testkit.engine.EngineTestKit
import org.junit.platform.testkit.engine.EventConditions.event
import org.junit.platform.testkit.engine.EventConditions.finishedSuccessfully
import org.junit.platform.testkit.engine.EventConditions.finishedWithFailure
import org.junit.platform.testkit.engine.EventConditions.test
import org.junit.platform.testkit.engine.TestExecutionResultConditions.message

/** Needs the ReportPortal stand-in from stubs/ on localhost:8080. */
class ReportPortalTest {
    class Fixture {
        companion object {
            /**
             * Registered statically, so one adapter instance spans the whole class run; the outer
             * test registers this same instance as a listener.
             */
            @JvmField
            @RegisterExtension
            val adapter = ReportAdapter()
        }

        @Test
        fun passes() {
            // step returns its block's value through both levels, so 42 comes back out.
            val value = ReportProvider.step("outer") {
                ReportProvider.step("inner") {
                    // A set value event with no element, published inside the inner step; the log
                    // it produces is expected under that step.
                    invoke("label", null, LogEventAction.SET_VALUE, "text") {}
                    42
                }
            }
            assertEquals(42, value)
        }

        @Test
        fun fails() {
            // The assertion error inside the step marks the step failed and also fails the test.
            ReportProvider.step("failing step") { assertEquals(1, 2) }
        }

        @Test
        fun failsWithoutMessage() {
            // An exception with no message, so its failure item is named after the exception class
            // instead.
            throw IllegalStateException()
        }

        /** Runs after the test item is finished, so no test is open for this step. */
        @AfterEach
        fun cleanUp() {
            ReportProvider.step("clean up") {}
        }
    }

    /** What the stub answered, as ReportPortalApiLifecycle prints it, while [block] runs. */
    private fun answers(block: () -> Unit): List<JSONObject> =
        printedBy(block).lines().filter { it.startsWith("response: {") }.map { JSONObject(it.removePrefix("response: ")) }

    @Test
    fun `tests, nested steps, logs and failures make one finished tree`() {
        StepProvider.register(Fixture.adapter)
        LogEventProvider.register(Fixture.adapter)
        // Removing the listeners in finally keeps a failed run from leaving the adapter
        // registered.
        val answers = try {
            // No launch yet: the step is not reported and runs as usual.
            assertEquals(1, ReportProvider.step("before the launch") { 1 })
            // Only output printed during this block is captured, so the step run before the launch
            // contributes no answers.
            answers {
                EngineTestKit.engine("junit-jupiter").selectors(selectClass(Fixture::class.java)).execute().testEvents().assertThatEvents()
                    .haveExactly(1, event(test("passes"), finishedSuccessfully()))
                    .haveExactly(1, event(test("fails"), finishedWithFailure(message("expected: <1> but was: <2>"))))
                    .haveExactly(1, event(test("failsWithoutMessage"), finishedWithFailure()))
            }
        } finally {
            StepProvider.remove(Fixture.adapter)
            LogEventProvider.remove(Fixture.adapter)
        }
        // The last answer for an id holds its final state.
        val items = answers.filter { it.has("type") }.associateBy { it.getString("id") }.values
        fun item(name: String) = items.single { it.getString("name") == name }
        // distinct().single() requires every launch answer to name the same launch.
        val launch = answers.filter { it.has("project") }.map { it.getString("id") }.distinct().single()
        val suite = items.single { it.getString("type") == "suite" }
        items.forEach {
            assertEquals(launch, it.getString("launch"))
            assertTrue(it.getBoolean("finished"), "$it")
        }
        // The last launch answer shows that the launch finished.
        assertTrue(answers.last { it.has("project") }.getBoolean("finished"))

        val passes = item("passes()")
        val fails = item("fails()")
        val outer = item("outer")
        val inner = item("inner")
        assertEquals(suite.getString("id"), passes.getString("parent"))
        assertEquals(suite.getString("id"), fails.getString("parent"))
        assertEquals(passes.getString("id"), outer.getString("parent"))
        assertEquals(outer.getString("id"), inner.getString("parent"))
        assertEquals("passed", inner.getString("status"))
        assertEquals("passed", outer.getString("status"))
        assertEquals("failed", item("failing step").getString("status"))
        // A failing test gets a child item named after its failure message, marked failed and
        // carrying an issue code.
        val error = item("expected: <1> but was: <2>")
        assertEquals(fails.getString("id"), error.getString("parent"))
        assertEquals("failed", error.getString("status"))
        assertEquals("PB001", error.getString("issue"))
        // With no message, the child item takes the exception's class name.
        assertEquals(item("failsWithoutMessage()").getString("id"), item("java.lang.IllegalStateException").getString("parent"))

        // Exactly one answer is a log, identified by having both a message and an item.
        val log = answers.single { it.has("message") && it.has("item") }
        assertEquals(inner.getString("id"), log.getString("item"))
        // The log text is built from the quoted label, the action in words, and 'text: ' followed
        // by the parameter.
        assertEquals("'label' set value text: text", log.getString("message"))
    }

    @Test
    fun `the demo launch runs to the end`() {
        // main runs a whole launch from start to end; the last answer printed is the launch
        // itself.
        val answers = answers { ApiLifecycleTemp.main(arrayOf()) }
        val launch = answers.last()
        assertEquals("funds_transfer_launch", launch.getString("name"))
        assertTrue(launch.getBoolean("finished"))
        // Five items come back finished, counting only answers that carry a type.
        assertEquals(5, answers.count { it.optBoolean("finished") && it.has("type") })
    }
}
