// Stand-in for androidx.lifecycle's lifecycle event.
package androidx.lifecycle

enum class n_2 { ON_PAUSE, ON_STOP }
