// Stand-in for androidx.room's refresh coroutine: runs the tracker's refresh, then clears p.
package androidx.room

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class y0_2(val tracker: q0_2, continuation: Continuation<*>?, label: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            tracker.refresh()
        } finally {
            tracker.p.set(false)
        }
    }
}
