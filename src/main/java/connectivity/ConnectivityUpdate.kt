/*
 * Pairs an event sink with the connectivity manager whose network state is reported to it.
 */
package connectivity

import android.net.ConnectivityManager

class ConnectivityUpdate(val sink: EventSink, val monitor: Monitor) {
    fun interface EventSink { fun success(event: Any?) }

    class Monitor(val manager: ConnectivityManager)
}
