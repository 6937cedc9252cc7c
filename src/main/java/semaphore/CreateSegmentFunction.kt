/*
 * Creates a new semaphore segment with the given id, linked to the previous segment, exposed as a
 * two-argument function.
 */
package semaphore

object CreateSegmentFunction : kotlin.jvm.internal.FunctionReferenceImpl(2, SemaphoreFunctions::class.java, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1), (Any, Any) -> Any? {
    override fun invoke(p0: Any, p1: Any): Any {
        // Any Number is accepted and converted with toLong, which drops fractions.
        val id = (p0 as Number).toLong()
        val prev = p1 as SemaphoreSegment
        // Returns a new segment on every call, so this object holds no state.
        return SemaphoreSegment(id, prev, 0)
    }
}
