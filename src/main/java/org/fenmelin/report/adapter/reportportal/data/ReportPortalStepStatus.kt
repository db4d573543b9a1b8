/*
 * Step statuses whose lowercase constant names give lowercase name() strings.
 */
package org.fenmelin.report.adapter.reportportal.data

enum class ReportPortalStepStatus {
  passed,
  failed,
  stopped,
  skipped,
  interrupted,
  cancelled
}
