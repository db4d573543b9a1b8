package org.fenmelin.report

/**
 * Steps listeners
 * Usage for customize user step
 */
object StepProvider {

    /**
     * Listener holder
     */
    private val stepListeners: HashSet<StepListener> = hashSetOf()

    /**
     * Add custom listener
     *
     * @param listener step listener
     */
    fun register(listener: StepListener) {
        // Since this is a HashSet, registering the same listener twice has no effect, and listener
        // call order is unspecified.
        stepListeners.add(listener)
    }

    /**
     * Delete concrete listener
     *
     * @param listener delete
     */
    fun remove(listener: StepListener) {
        stepListeners.remove(listener)
    }

    /**
     * Remove all listeners
     */
    fun removeAllListeners() {
        stepListeners.clear()
    }

    /**
     * Start of step
     *
     * @param uuid step identifier
     * @param name step name
     */
    fun onStart(uuid: String, name: String) {
        // A throwing listener stops the remaining ones. Thrown here, it also prevents the step
        // body from running.
        stepListeners.forEach { it.onStart(uuid, name) }
    }

    /**
     * On finish
     *
     * @param uuid step identifier
     */
    fun onTry(uuid: String) {
        stepListeners.forEach { it.onTry(uuid) }
    }

    /**
     * On catch exception
     *
     * @param uuid step identifier
     * @param e exception
     */
    fun onCatch(uuid: String, e: Throwable) {
        stepListeners.forEach { it.onCatch(uuid, e) }
    }

    /**
     * Finished of step
     *
     * @param uuid step identifier
     */
    fun onFinally(uuid: String) {
        stepListeners.forEach { it.onFinally(uuid) }
    }
}
