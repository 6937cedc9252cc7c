// Stand-in for a Flutter platform view's callback, handed in by Flutter's engine.
package io.flutter.plugin.platform

fun interface w_2 { fun e(flag: Boolean) }
