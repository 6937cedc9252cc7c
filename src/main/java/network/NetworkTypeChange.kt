package network

import bandwidth.NetworkCallback
import java.lang.ref.WeakReference

/** A change of network type for the callback, whose new type [detector] tells. */
class NetworkTypeChange(val callbackRef: WeakReference<NetworkCallback>, val detector: Detector) {
    fun interface Detector { fun currentNetworkType(): Int }
}
