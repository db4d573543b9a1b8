/*
 * Process-wide registry that delivers each LogEventData to every registered listener, keeping
 * listeners until they are removed or cleared.
 */
package org.fenmelin.report.logevent

import org.fenmelin.report.logevent.data.LogEventData

object LogEventProvider {

  private val logEventListeners = hashSetOf<LogEventListener>()

  fun register(listener: LogEventListener) {
    logEventListeners.add(listener)
  }

  fun remove(listener: LogEventListener){
    logEventListeners.remove(listener)
  }

  fun removeAllListeners(){
    logEventListeners.clear()
  }

  fun provide(logEventData: LogEventData){
    // Hash set order is unspecified, and a listener registered twice receives each event once.
    logEventListeners.forEach {
      it.onReceive(logEventData)
    }
  }
}
