// Stand-in for androidx.lifecycle's process lifecycle owner and the registry it sends events to.
package androidx.lifecycle

class ProcessLifecycleOwner(val registry: LifecycleRegistry) {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = false
    var stopSent = false
}

fun interface LifecycleRegistry { fun handleLifecycleEvent(event: Lifecycle.Event) }
