package Ali.Xanite

import android.graphics.Bitmap
import imagechain.CoverDecoder
import imageloader.CoverCache
import imageloader.CoverSource
import imagerequest.GameCoverActivity
import imagesize.CoverTarget

// Library coroutine bodies that the app's build had merged into GameSettingsLoader2.kt (Coil's
// RealImageLoader interceptor-chain block and androidx.datastore's migration fold). Kept verbatim,
// out of the build; the app uses GameSettingsLoader2 only.

suspend fun GameSettingsLoader2Cover(
    host: GameCoverActivity,
    service: CoverSource,
    resolutions: CoverTarget,
    cacheDir: CoverCache,
    fallback: Bitmap?,
): Any? {
    // Only whether a fallback bitmap exists is passed on, not the bitmap itself.
    val loadOnce = CoverDecoder(
        host,
        service.handlers,
        0,
        host,
        resolutions,
        cacheDir,
        fallback != null,
    )
    return loadOnce.run(host)
}

suspend fun GameSettingsLoader2Options(
    options: List<*>,
    selectedValues: ArrayList<*>,
    initial: Any?,
): Any? {
    for (value in options) {
        // No element type is implemented, so any element ends in an exception.
        if (value != null) {
            throw ClassCastException()
        }
        throw NullPointerException()
    }
    // This is reached only when options is empty.
    return initial
}
