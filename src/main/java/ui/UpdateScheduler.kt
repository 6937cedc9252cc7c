package ui

/** Holds the latest update until a kind-4 TaskRunner applies it under [lock]. */
abstract class UpdateScheduler {
    val lock = Any()
    var scheduledCallback: Runnable? = null
    var pendingUpdate: Any? = null

    abstract fun applyUpdate(update: Any)
}
