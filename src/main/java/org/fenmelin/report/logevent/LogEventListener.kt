/*
 * Contract for receiving each LogEventData pushed by LogEventProvider.
 */
package org.fenmelin.report.logevent

import org.fenmelin.report.logevent.data.LogEventData

interface LogEventListener {

  fun onReceive(logEventData: LogEventData)
}
