package messaging

import java.util.concurrent.Executor

/** Dispatches indexed actions, which an IndexedTask runs on [executor]. */
abstract class MessageDispatcher(val executor: Executor) {
    abstract fun dispatch(index: Int)
}
