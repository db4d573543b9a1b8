/*
 * Runtime function annotation whose class argument DisplayNameGenerator turns into a name.
 */
package org.fenmelin.junit5.displayname

import kotlin.reflect.KClass

@Target(
    AnnotationTarget.FUNCTION,
)
@Retention(AnnotationRetention.RUNTIME)
annotation class TestCaseDisplayName(

    val case_: KClass<*>
)
