package org.renmevik

import android.os.Looper
import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import org.robolectric.Shadows.shadowOf

/** Idles the main looper (where Volley, coroutines and the sign-in stand-in deliver) until [done] holds. */
fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs everything due now on the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // done is checked at least once before the timeout throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        // Leaves time for background threads to post their results.
        Thread.sleep(20)
    }
}

/** The live Volley dispatcher threads: each started RequestQueue runs four network and one cache dispatcher. */
fun volleyThreads(): Set<Thread> =
    Thread.getAllStackTraces().keys.filter { (it is NetworkDispatcher || it is CacheDispatcher) && it.isAlive }.toSet()

/** Waits for the dispatchers started since [before] to end, and returns those still running. */
fun volleyThreadsLeft(before: Set<Thread>): Set<Thread> = (volleyThreads() - before).onEach { it.join(5000) }.filter { it.isAlive }.toSet()
