/*
 * Pairs a substring to search for with text that replaces the whole event.
 */
package org.fenmelin.report.logevent

interface ReplacementDataTemplate {

  val oldValue: String
  val newValue: String?
}
