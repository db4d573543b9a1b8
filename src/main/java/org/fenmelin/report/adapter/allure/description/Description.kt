package org.fenmelin.report.adapter.allure.description

/**
 * The test case description that DescriptionBuilder reads by reflection, so it is kept at run time.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Description(val value: String)
