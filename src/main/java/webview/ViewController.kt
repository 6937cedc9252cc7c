/*
 * Single-method view update callback that a runner invokes.
 */
package webview

fun interface ViewController { fun update() }
