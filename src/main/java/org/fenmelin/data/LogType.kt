package org.fenmelin.data

/**
 * Selenium log types. Constant names are lowercase, so toString yields the type Selenium expects.
 */
enum class LogType {
    browser,
    driver,
    client,
    performance,
    profiler,
    server
}
