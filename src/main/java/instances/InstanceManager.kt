package instances

import android.os.Handler
import android.os.Looper
import app.dispatch.TaskRunner
import java.lang.ref.ReferenceQueue
import listeners.FinalizationListener

/**
 * Holds instances by identifier. Once created it releases, every [cleanupDelay] ms on the main
 * looper until [closed], those whose weak references were cleared, and tells [listener].
 */
class InstanceManager(val listener: FinalizationListener, val cleanupDelay: Long) {
    var closed = false
    val referenceQueue = ReferenceQueue<Any>()
    val weakReferences = HashMap<InstanceReference, Long>()
    val weakInstances = HashMap<Long, InstanceReference>()
    val strongInstances = HashMap<Long, Any>()
    val handler = Handler(Looper.getMainLooper())
    val cleanupTask = TaskRunner(this, 24)

    init {
        handler.postDelayed(cleanupTask, cleanupDelay)
    }
}
