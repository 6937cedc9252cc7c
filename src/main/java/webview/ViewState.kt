/*
 * Holds one mutable pending flag that a runner clears.
 */
package webview

class ViewState(var pending: Boolean)
