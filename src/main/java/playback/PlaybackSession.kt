/*
 * Tick callback of a playback session, which a runner invokes.
 */
package playback

fun interface PlaybackSession { fun onTick() }
