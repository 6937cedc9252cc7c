// Stand-in for androidx.lifecycle's process lifecycle owner: a started count, b resumed count,
// c pause sent, d stop sent, f its registry.
package androidx.lifecycle

class j0_2(val f: Registry) {
    var a = 0
    var b = 0
    var c = false
    var d = false

    fun interface Registry { fun e(event: n_2) }
}
