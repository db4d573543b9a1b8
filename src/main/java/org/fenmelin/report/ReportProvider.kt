package org.fenmelin.report

import java.util.UUID

/**
 * Step provider to organize provide test case steps
 */
object ReportProvider {

    /**
     * Provide test step
     * Found place to start and finish and event to logging
     *
     * @param name step name
     * @param steps operations to log
     */
    fun <S> step(name: String, steps: () -> S): S {
        var target: S? = null
        // A fresh id ties one step's callbacks together.
        val uuid = UUID.randomUUID().toString()
        StepProvider.onStart(uuid, name)
        try {
            target = steps.invoke()
            StepProvider.onTry(uuid)
        } catch (e: Throwable) {
            // If a listener throws here, its exception replaces e, though onFinally still runs.
            StepProvider.onCatch(uuid, e)
            throw e
        } finally {
            StepProvider.onFinally(uuid)
        }
        // This is reached only after steps returned.
        return target as S
    }
}
