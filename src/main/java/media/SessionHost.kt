/*
 * Holds a controller whose release method a runner calls.
 */
package media

class SessionHost(val controller: Controller) {
    fun interface Controller { fun release() }
}
