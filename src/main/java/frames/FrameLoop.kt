/*
 * Two flags that a runner checks before calling startLoop, which subclasses implement.
 */
package frames

abstract class FrameLoop {
    var running = false
    var scheduled = false

    abstract fun startLoop()
}
