package messaging

import android.content.Intent
import java.util.concurrent.CompletableFuture

/** An intent being processed; [result] completes when it is done. */
class IntentTask(val intent: Intent) {
    val result = Result()

    class Result : CompletableFuture<Any?>() {
        /** Completes once and frees the waiters; later values are ignored. */
        fun trySetResult(value: Any?) = complete(value)
    }
}
