/*
 * Callback invoked by LabelProvider.provide with each label it receives.
 */
package org.fenmelin.allure

interface LabelReceiver {
    fun onReceive(label: String)
}
