/*
 * Runtime annotation for test functions naming a class whose canonical name becomes the display
 * name.
 */
package org.fenmelin.allure

import kotlin.reflect.KClass

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Case(val case_: KClass<*>)
