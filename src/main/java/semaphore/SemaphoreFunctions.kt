package semaphore

object SemaphoreFunctions {
    /** Slots a segment holds. */
    const val SEGMENT_SIZE = 16
}
