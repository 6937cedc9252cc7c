/*
 * Sample buffer and counters of a bandwidth meter; sortOrder starts at -1, the others empty or
 * zero.
 */
package bandwidth

class SampleWindow {
    val samples = ArrayList<Any>()
    var sortOrder = -1
    var nextIndex = 0
    var totalWeight = 0
}
