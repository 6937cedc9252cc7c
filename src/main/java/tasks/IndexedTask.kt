/*
 * Runnable that asks a dispatcher to handle one fixed index.
 */
package tasks

import messaging.MessageDispatcher

class IndexedTask(val dispatcher: MessageDispatcher, val index: Int) : Runnable {
    override fun run() = dispatcher.dispatch(index)
}
