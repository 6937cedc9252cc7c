package serial

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs the queued tasks one at a time on [executor], each through a kind-29 TaskRunner. */
class SerialExecutor(val executor: Executor) {
    val queue = ConcurrentLinkedQueue<Runnable>()
    val running = AtomicBoolean()
}
