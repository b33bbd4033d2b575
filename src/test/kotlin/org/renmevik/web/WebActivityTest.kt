/*
 * Robolectric test that the parking item on the home screen starts WebActivity with a login URL as
 * intent data. It also checks that the activity takes its title from the item's label, loads
 * exactly that URL, and is finished both by the toolbar's up button and by a back press. Each way
 * of closing gets its own activity built from the same intent, so the second check does not start
 * from an activity that is already finishing.
 */
package org.renmevik.web

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.portal.HomeItems.DOCTOR
import org.renmevik.portal.HomeItems.home
import org.renmevik.portal.HomeItems.tap
import org.renmevik.portal.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test fun parkingOpensWebActivityClosedByUpAndBack() {
        val a = home(DOCTOR)
        a.tap(R.drawable.app_icon_parking)
        val i = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, i.component?.className)
        assertTrue(i.dataString!!.startsWith("https://webapp.portal.example/g44m/Login?"))

        val up = Robolectric.buildActivity(WebActivity::class.java, i).setup().get()
        assertEquals(a.getString(R.string.item_parking), up.title.toString())
        assertEquals(i.dataString, shadowOf(up.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // clickMenuItem answers true only when the activity handled android.R.id.home, the id of
        // the up button.
        assertTrue(shadowOf(up).clickMenuItem(android.R.id.home))
        assertTrue(up.isFinishing)

        val back = Robolectric.buildActivity(WebActivity::class.java, i).setup().get()
        back.onBackPressedDispatcher.onBackPressed()
        assertTrue(back.isFinishing)
    }
}
