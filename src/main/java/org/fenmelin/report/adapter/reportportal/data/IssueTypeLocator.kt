package org.fenmelin.report.adapter.reportportal.data

/**
 * Each constant's name identifies one issue type; its doc comment gives the meaning.
 */
enum class IssueTypeLocator {
  /**
   * Automation Bug
   */
  AB001,
  /**
   * No Defect
   */
  ND001,
  /**
   * To Investigate
   */
  TI001,
  /**
   * System Issue
   */
  SI001,
  /**
   * Product Bug
   */
  PB001
}
