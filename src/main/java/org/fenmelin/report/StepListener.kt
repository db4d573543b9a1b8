package org.fenmelin.report

/**
 * Listener for internal step logging
 */
interface StepListener {

    /**
     * Start of step
     *
     * @param uuid step identifier
     * @param name step name
     */
    fun onStart(uuid: String, name: String)

    /**
     * Step was finished
     *
     * @param uuid step identifier
     */
    fun onTry(uuid: String)

    /**
     * In case of exception
     *
     * @param uuid step identifier
     * @param e exception
     */
    fun onCatch(uuid: String, e: Throwable)

    /**
     * Finish step
     *
     * @param uuid step identifier
     */
    fun onFinally(uuid: String)
}
