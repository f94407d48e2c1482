package Ali.Xanite

// Library tasks that the app's build had merged into TaskRunnable (kind 11: EmojiCompat's font
// loader; the else branch: a fragment transition end), which no app code constructs. Kept
// verbatim, out of the build.
internal class TaskRunnableLibraryKinds {
    fun run() {
        when (kind) {
            11 -> {
                val loader = target as a2.b_2
                val callback = extra as a.a_2
                val executor = argument as ThreadPoolExecutor
                try {
                    val config = w5.b_2.n(loader.b as Context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.b as f1.r_2
                    synchronized(metadataLoader.e) {
                        metadataLoader.g = executor
                    }
                    (config.b as f1.i).g(f1.l_2(callback, executor))
                } catch (error: Throwable) {
                    // On failure the callback is told and the executor is shut down here. On
                    // success it is handed over under the lock.
                    callback.H(error)
                    executor.shutdown()
                }
            }
            else -> {
                // Any kind outside 0..11 lands here, including negative values.
                val parent = target as ViewGroup
                val entering = extra as View
                val wrapper = argument as k1.f_2
                // The transition is ended before the wrapper is passed on.
                parent.endViewTransition(entering)
                (wrapper.c.a as k1.b1_2).c(wrapper)
            }
        }
    }
}
