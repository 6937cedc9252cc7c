/*
 * Wraps the bandwidth meter that network type changes are applied to.
 */
package bandwidth

class NetworkCallback(val meter: BandwidthMeter)
