/*
 * Holds a list of callbacks; the static dispatch runs each one in list order.
 */
package activity

class ActivityHooks(val callbacks: List<Runnable>) {
    companion object {
        @JvmStatic
        fun dispatch(hooks: ActivityHooks) = hooks.callbacks.forEach(Runnable::run)
    }
}
