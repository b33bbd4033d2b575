/*
 * Launches one main activity under Robolectric with native graphics, waits for the portal's server
 * answers, then idles a second and reports the screen. texts walks the view tree collecting
 * TextViews that are mostly visible, groups them into lines by vertical centre and orders each
 * line by left edge. The same walk runs over each dialog still showing. Finally the decor view is
 * drawn into a bitmap and saved as a PNG.
 */
package org.renmevik

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.portal.MainAdapter
import org.renmevik.portal.R
import org.renmevik.utils.PrefUtil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts one program under Robolectric (not a test; run on its own with -Dtest=StartApp):
 * -Dapp=portal (default) or -Dapp=uploader. Prints the texts the screen shows, in order, and
 * writes the window as target/<app>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-hdpi")
class StartApp {

    /** Texts of the window at least half in view, line by line from the top, each line left to right. */
    private fun texts(root: View): List<String> {
        val found = mutableListOf<Pair<Rect, String>>()
        fun walk(v: View) {
            val r = Rect()
            // Skips hidden views, views with no visible area and views less than half visible,
            // along with their children: a 40 px view showing 19 px fails since 38 < 40, while 20
            // px passes.
            if (!v.isShown || !v.getGlobalVisibleRect(r) || r.height() * 2 < v.height) return
            // Buttons and EditTexts are TextViews too, so their texts are collected.
            if (v is TextView && v.text.isNotBlank()) found += r to v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        val lines = mutableListOf<MutableList<Pair<Rect, String>>>()
        found.sortedBy { it.first.centerY() }.forEach { t ->
            val last = lines.lastOrNull()?.last()?.first
            // A text joins the current line if its centre lies less than half the smaller height
            // below the line's last text: with heights 40 and 30, centres 100 and 112 join (12 <
            // 15), while 116 starts a new line.
            if (last != null && t.first.centerY() - last.centerY() < minOf(last.height(), t.first.height()) / 2) lines.last() += t
            else lines += mutableListOf(t)
        }
        return lines.flatMap { line -> line.sortedBy { it.first.left }.map { it.second } }
    }

    @Test
    fun start() {
        val app = System.getProperty("app", "portal")
        val activity = when (app) {
            "portal" -> Robolectric.buildActivity(org.renmevik.portal.MainActivity::class.java).setup().get().also { a ->
                // Wait for the sign-in's employee record (when an account is set) and both bulletin sections.
                val adapter = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as MainAdapter
                // A timeout only prints a note, and the screen is reported as it stands.
                runCatching {
                    // Without the adal.account property no sign-in record is awaited; otherwise a
                    // stored user record or any dialog ends the wait.
                    idleUntil(20000) {
                        adapter.events.isNotEmpty() &&
                            (System.getProperty("adal.account") == null || PrefUtil.cgmhUserInfo != null || ShadowDialog.getLatestDialog() != null)
                    }
                }.onFailure { println("(timed out waiting for the servers' answers)") }
            }
            "uploader" -> Robolectric.buildActivity(org.renmevik.imageupload.MainActivity::class.java).setup().get()
            else -> error("unknown -Dapp=$app (portal|uploader)")
        }
        // One second of simulated time lets delayed posts run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val decor = activity.window.decorView
        println("\n== $app: ${activity.javaClass.name}")
        texts(decor).forEach { println(it) }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d ->
            println("== dialog")
            texts(d.window!!.decorView).forEach { println(it) }
        }

        // Under NATIVE graphics mode, draw renders real pixels into this bitmap.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/$app.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== wrote ${file.path} (${decor.width}x${decor.height})")
    }
}
