/*
 * Holds a state and its listeners; notifyState hands the current state to each listener in list
 * order. The copy-on-write list lets listeners be added while a notification is iterating.
 */
package media

import java.util.concurrent.CopyOnWriteArrayList

class StateNotifier(var state: Any?) {
    val listeners = CopyOnWriteArrayList<Listener>()

    fun interface Listener { fun onState(state: Any?) }

    companion object {
        @JvmStatic
        fun notifyState(notifier: StateNotifier) = notifier.listeners.forEach { it.onState(notifier.state) }
    }
}
