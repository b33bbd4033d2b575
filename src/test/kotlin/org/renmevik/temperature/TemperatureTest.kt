/*
 * Robolectric tests of the temperature screens. Tapping the employee temperature icon on the
 * doctor's home screen must start TemperatureWebActivity, whose WebView loads a page keyed by the
 * user's ID number and sends that ID number and HIS account as request headers. The non-employee
 * icon leads to TemperatureWebActivity4NonEmploy and its login page. Once the stored user info is
 * cleared, the employee icon shows an alert and starts nothing. A second test starts
 * TemperatureActivity directly, with the user info as an intent extra, and checks the fields,
 * title and options menu it shows.
 */
package org.renmevik.temperature

import android.content.Intent
import android.view.Window
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.portal.HomeItems.DOCTOR
import org.renmevik.portal.HomeItems.alertSays
import org.renmevik.portal.HomeItems.home
import org.renmevik.portal.HomeItems.tap
import org.renmevik.portal.R
import org.renmevik.utils.PrefUtil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class TemperatureTest {

    /**
     * The shadow records the URL and extra headers given to loadUrl and fetches nothing, so the
     * tests can read back what each page asked for.
     */
    private fun WebView.loaded() = shadowOf(this)

    @Test fun temperatureItemsLoadTheirPages() {
        val a = home(DOCTOR)
        a.tap(R.drawable.app_icon_00_e)
        val i = shadowOf(a).nextStartedActivity
        assertEquals(TemperatureWebActivity::class.java.name, i.component?.className)
        // The intent the tap started is handed to buildActivity, so the screen is created from
        // exactly the extras the home screen put in it.
        val web = Robolectric.buildActivity(TemperatureWebActivity::class.java, i).setup().get()
        val page = web.findViewById<WebView>(R.id.webView).loaded()
        assertEquals("https://webapp.hospital.example/temperature/Temp/TempXApp?idno=A123456789", page.lastLoadedUrl)
        assertEquals(mapOf("cgmh-idno" to "A123456789", "cgmh-hisaccount" to "doctor01"), page.lastAdditionalHttpHeaders)

        a.tap(R.drawable.app_icon_00_n)
        val n = shadowOf(a).nextStartedActivity
        val nonEmployee = Robolectric.buildActivity(TemperatureWebActivity4NonEmploy::class.java, n).setup().get()
        assertEquals("https://webapp.hospital.example/temperature/home/ulogin",
            nonEmployee.findViewById<WebView>(R.id.webView).loaded().lastLoadedUrl)

        // Clearing the stored user info makes the employee item fail before any activity is
        // started.
        PrefUtil.putCgmhUserInfo(null)
        a.tap(R.drawable.app_icon_00_e)
        alertSays("無法取得使用者資訊, 請重新登入")
        // nextStartedActivity removes each intent as it is read, and the two earlier intents were
        // already taken, so null here means the last tap started nothing.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun temperatureActivityShowsUserFromExtra() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TemperatureActivity::class.java)
            .putExtra("user_info", DOCTOR.toString())
        val t = Robolectric.buildActivity(TemperatureActivity::class.java, intent).setup().get()
        assertEquals("doctor01", t.findViewById<TextView>(R.id.temperature_his).text.toString())
        assertEquals("A123456789", t.findViewById<TextView>(R.id.temperature_idno).text.toString())
        assertEquals(t.getString(R.string.item_temperature_report), t.title.toString())
        // onCreatePanelMenu answers true only when the activity agrees to show its options menu,
        // so this checks that TemperatureActivity builds one.
        assertTrue(t.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, RoboMenu(t)))
    }
}
