/*
 * Single-method refresh callback that a runner invokes.
 */
package ui

fun interface RefreshTask { fun refresh() }
