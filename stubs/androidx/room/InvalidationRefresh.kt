// Stand-in for androidx.room's refresh coroutine: runs the tracker's refresh, then clears its pending flag.
package androidx.room

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class InvalidationRefresh(val tracker: InvalidationTracker, continuation: Continuation<*>?, label: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            tracker.refresh()
        } finally {
            tracker.pendingRefresh.set(false)
        }
    }
}
