// Stand-in for androidx.room's invalidation tracker: its observers, the flag of a pending refresh,
// the database and the context the refresh runs in.
package androidx.room

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

abstract class InvalidationTracker(val database: Database, val refreshContext: CoroutineContext) {
    var observerCount = 0
    val pendingRefresh = AtomicBoolean()

    abstract suspend fun refresh()

    class Database(val coroutineScope: CoroutineScope)
}
