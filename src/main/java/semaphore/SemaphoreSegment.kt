/*
 * Linked segment: an id, the previous segment or null, and a pointer count.
 */
package semaphore

class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int)
