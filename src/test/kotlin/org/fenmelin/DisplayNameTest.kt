/*
 * Checks that the Jupiter and the Allure display name generators name tests the same way. Each
 * fixture class is run through the Jupiter engine test kit, and the display names of its started
 * events are collected into a set. The set must hold the class name split into words, the case
 * class path in words with the innermost part first, a fallback name for methods without a case
 * annotation, and the nested class name in words.
 */
package org.fenmelin

import org.fenmelin.allure.Case
import org.fenmelin.junit5.displayname.TestCaseDisplayName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.DisplayNameGeneration
import org.junit.jupiter.api.Nested
import org.junit.jupiter.api.Test
import org.junit.platform.engine.discovery.DiscoverySelectors.selectClass
import org.junit.platform.testkit.engine.EngineTestKit

class DisplayNameTest {
    /**
     * Nested case classes, so the expected name is a path of class and package parts joined by ' |
     * '.
     */
    class ShopCart {
        class AddItem_Twice
    }

    @DisplayNameGeneration(org.fenmelin.junit5.displayname.DisplayNameGenerator::class)
    class JupiterNames {
        @Test @TestCaseDisplayName(ShopCart.AddItem_Twice::class) fun named() {}
        /**
         * No case annotation, so the generator falls back to 'Untitled test'.
         */
        @Test fun unnamed() {}
        @Nested inner class NestedCheckout { @Test fun inner() {} }
    }

    @DisplayNameGeneration(org.fenmelin.allure.DisplayNameGenerator::class)
    class AllureNames {
        @Test @Case(ShopCart.AddItem_Twice::class) fun named() {}
        @Test fun unnamed() {}
        @Nested inner class NestedCheckout { @Test fun inner() {} }
    }

    /**
     * drop(1) removes the engine's own started event, which comes first in the list.
     */
    private fun displayNames(fixture: Class<*>) = EngineTestKit.engine("junit-jupiter")
        .selectors(selectClass(fixture)).execute().allEvents().started().list()
        .map { it.testDescriptor.displayName }.drop(1).toSet()

    @Test
    fun `both generators name the case innermost first, in words`() {
        // The method inner() also gets 'Untitled test', which the set holds only once, so the set
        // has four names for five started nodes.
        listOf(JupiterNames::class.java, AllureNames::class.java).forEach {
            assertEquals(
                setOf(
                    it.simpleName.replace("Names", " Names"),
                    "Add Item Twice | Shop Cart | Display Name Test | fenmelin | org",
                    "Untitled test",
                    "Nested Checkout"
                ), displayNames(it)
            )
        }
    }
}
