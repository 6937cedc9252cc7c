// Stand-in for androidx.room's invalidation tracker: c observers, p refresh pending, l the database,
// s the context the refresh runs in.
package androidx.room

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

abstract class q0_2(val l: Database, val s: CoroutineContext) {
    var c = 0
    val p = AtomicBoolean()

    abstract suspend fun refresh()

    class Database(val coroutineScope: CoroutineScope)
}
