package semaphore

/** Owner of the createSegment function that the segment objects refer to. */
object SemaphoreFunctions
