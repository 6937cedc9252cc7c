// Stand-in for Yandex MapKit's background download start-up.
package com.yandex.mapkit.offline_cache.internal

fun interface BackgroundDownloadInitializer { fun initialize() }

object BackgroundDownloadJob {
    @JvmStatic
    fun a(initializer: BackgroundDownloadInitializer) = initializer.initialize()
}
