// Stand-in for an androidx.lifecycle holder of one value, with the naming of a network's transports.
package androidx.lifecycle

import android.net.NetworkCapabilities

class i0<T>(val value: T) {
    companion object {
        private val TRANSPORTS = mapOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
        )

        /** The names of the transports [capabilities] has, or "none". */
        @JvmStatic
        fun transportNames(capabilities: NetworkCapabilities?): List<String> =
            TRANSPORTS.filterKeys { capabilities?.hasTransport(it) == true }.values.toList().ifEmpty { listOf("none") }
    }
}
