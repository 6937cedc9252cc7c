package bandwidth

import android.content.Context

/**
 * Estimates the bitrate. [initialEstimates] maps network types to the bitrate assumed before any
 * sample; [listener] hears each estimate.
 */
class BandwidthMeter(val context: Context?, private val initialEstimates: Map<Int, Long>, val resetOnNetworkChange: Boolean, private val listener: Listener) {
    fun interface Listener { fun onEstimate(elapsedMs: Int, bytes: Long, bitrate: Long) }

    var networkType = 0
    var countryCode: String? = null
    var bitrateEstimate = 0L
    var activeTransfers = 0
    var sampleStartMs = 0L
    var sampleBytes = 0L
    var totalBytes = 0L
    var totalElapsedMs = 0L
    val sampleWindow = SampleWindow()

    fun estimateBitrate(type: Int): Long = initialEstimates[type] ?: DEFAULT_ESTIMATE

    fun notifyEstimate(elapsedMs: Int, bytes: Long, bitrate: Long) = listener.onEstimate(elapsedMs, bytes, bitrate)

    companion object {
        const val DEFAULT_ESTIMATE = 1_000_000L
    }
}
