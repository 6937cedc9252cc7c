package codec

/** Counts the flushes a codec still owes; a kind-7 TaskRunner counts them down under [lock]. */
abstract class CodecCallback {
    val lock = Any()
    var released = false
    var pendingFlushes = 0L
    var pendingError: IllegalStateException? = null

    abstract fun onFlushed()
}
