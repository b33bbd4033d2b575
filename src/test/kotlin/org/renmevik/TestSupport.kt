package org.renmevik

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Idles the main looper (where Volley, coroutines and the sign-in stand-in deliver) until [done] holds. */
fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}
