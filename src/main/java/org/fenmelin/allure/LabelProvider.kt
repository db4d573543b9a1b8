/*
 * Process-wide registry forwarding each provided label to every registered receiver; duplicates
 * are ignored, order unspecified.
 */
package org.fenmelin.allure

object LabelProvider {
    private val labelReceivers = HashSet<LabelReceiver>()

    fun register(receiver: LabelReceiver) {
        labelReceivers.add(receiver)
    }

    fun provide(label: String) {
        for (receiver in labelReceivers) {
            receiver.onReceive(label)
        }
    }
}
