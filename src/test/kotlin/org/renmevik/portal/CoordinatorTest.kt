/*
 * Checks what each home item does when tapped: which activity or web page it opens, what user data
 * it passes on, and which alert it shows when the user lacks a doctor flag or an IDNO, or the
 * target app is missing. HomeItems builds a home screen with a chosen stored user and clicks items
 * inside MainAdapter's expandable groups. CoordinatorTest combines that with the package manager
 * shadow, which makes target apps resolvable or not before each tap. The adal.account property
 * selects a real sign-in account for one test and is cleared after each test.
 */
package org.renmevik.portal

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.M16.M16_I01_Activity
import org.renmevik.portal.HomeItems.DOCTOR
import org.renmevik.portal.HomeItems.NURSE
import org.renmevik.portal.HomeItems.alertSays
import org.renmevik.portal.HomeItems.confirm
import org.renmevik.portal.HomeItems.home
import org.renmevik.portal.HomeItems.install
import org.renmevik.portal.HomeItems.tap
import org.renmevik.idleUntil
import org.renmevik.utils.PrefUtil
import org.renmevik.utils.RSAUtil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home screen and items as MainActivity shows them; shared by the temperature and web tests. */
object HomeItems {
    /**
     * These are getters, so every read builds a fresh JSONObject. A test may mutate one, as
     * imageUploadIsForDoctorsOnly removes IsDoctor, without changing later reads.
     */
    val DOCTOR get() = JSONObject(mapOf("HISAccount" to "doctor01", "IDNO" to "A123456789", "LocID" to "1", "IsDoctor" to "Y"))
    val NURSE get() = JSONObject(mapOf("HISAccount" to "nurse01", "IDNO" to "B223456789", "LocID" to "3", "IsDoctor" to "N"))
    private val app get() = RuntimeEnvironment.getApplication()

    /** MainActivity with no sign-in account (cancelled, prefs cleared), then [user] stored as the app stores it. */
    fun home(user: JSONObject?): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling first lets the work that setup queued on the main looper finish before [user] is
        // stored, so that work cannot overwrite it.
        shadowOf(Looper.getMainLooper()).idle()
        PrefUtil.putCgmhUserInfo(user)
        return a
    }

    /** Expands the item's group and clicks the item view. */
    fun MainActivity.tap(icon: Int) {
        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        val ad = rv.adapter as MainAdapter
        fun view(pos: Int): View {
            // Measured 30000 px tall so that rows of an expanded group still get view holders;
            // findViewHolderForAdapterPosition returns null for rows that were not laid out. The
            // view is re-measured on every call because a group click changes which rows the
            // adapter holds.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 30000)
            return rv.findViewHolderForAdapterPosition(pos)!!.itemView
        }
        // Takes the first group that contains the icon; first throws if no group has it, which
        // fails the test.
        val group = ad.appGroups.first { g -> g.items.any { it.icon == icon } }
        // Skipped when the group is already open, because clicking its header again collapses it
        // and hides the item.
        if (group.title !in ad.expandedGroups) view(ad.items.indexOf(group)).performClick()
        // The position is looked up only after the group click, since expanding inserts the
        // group's items into ad.items and shifts every row below it.
        view(ad.items.indexOfFirst { (it as? MainItem)?.icon == icon }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun alertSays(message: String): AlertDialog {
        // The cast fails the test if the latest dialog is not an AlertDialog.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(d.isShowing)
        assertEquals(message, d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return d
    }

    fun AlertDialog.confirm() {
        // checkActivities(false) lets startActivity go through even when nothing resolves the
        // intent, such as the store or download page that the positive button opens.
        shadowOf(app).checkActivities(false)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Makes [cls] of [pkg] resolvable, with [filter] for implicit intents. */
    fun install(pkg: String, cls: String, filter: IntentFilter) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val c = ComponentName(pkg, cls)
        // The component must be registered, and the filter added, for implicit intents to resolve
        // to it: VIEW with the app's own scheme, or MAIN with LAUNCHER.
        pm.addActivityIfNotPresent(c)
        pm.addIntentFilterForActivity(c, filter)
    }
}

@RunWith(RobolectricTestRunner::class)
class CoordinatorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The alert expected wherever an item needs the user's IDNO and the stored record has none.
     */
    private val idnoAlert = "無法取得使用者IDNO, 請重新登入"

    /**
     * Cleared so that later tests start with no sign-in account.
     */
    @After fun tearDown() { System.clearProperty("adal.account") }

    private fun MainActivity.next(): Intent = shadowOf(this).nextStartedActivity

    @Test fun signedInDoctorOpensImageUpload() {
        // With an account set, setup signs in for real, so this test reads the user record that
        // sign-in stores rather than one put there by home().
        System.setProperty("adal.account", "doctor01")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { PrefUtil.cgmhUserInfo != null }
        a.tap(R.drawable.app_icon_01)
        val i = a.next()
        assertEquals(M16_I01_Activity::class.java.name, i.component?.className)
        assertEquals("1", i.getStringExtra("hospital"))
        // account carries the IDNO from the doctor01 record, not the HIS account name.
        assertEquals("A123456789", i.getStringExtra("account"))
    }

    @Test fun imageUploadIsForDoctorsOnly() {
        val noDoctorField = DOCTOR.apply { remove("IsDoctor") }
        val a = home(NURSE)
        // A nurse, a record with no IsDoctor field and no record at all must each get the
        // doctor-only alert and start nothing.
        for (user in listOf(NURSE, noDoctorField, null)) {
            PrefUtil.putCgmhUserInfo(user)
            a.tap(R.drawable.app_icon_01)
            // Dismissed so that the next round's alertSays checks a dialog that this round's tap
            // raised.
            alertSays(a.getString(R.string.restrict_to_doctor)).dismiss()
            assertNull(shadowOf(a).nextStartedActivity)
        }
    }

    @Test fun browserPagesOpenAndCovidInformNeedsIdno() {
        val a = home(DOCTOR)
        val pages = listOf<Pair<() -> Unit, String>>(
            { a.tap(R.drawable.icon_smartpatrol) } to "https://patrol.portal.example",
            { a.tap(R.drawable.app_icon_learning) } to "https://elearning.portal.example",
            { a.tap(R.drawable.patient_safe_icon) } to "https://webapp.portal.example/ptsafe/new/tpr.asp",
            { a.tap(R.drawable.app_icon_covid_inform) } to "https://webapp.portal.example/temperature/Temp/InfectionXApp?idno=A123456789",
            { Coordinator.openAthlete(a) } to "https://apps.portal.example/SportsMedicineApp/",
            { Coordinator.openAppDownload(a) } to "https://apps.portal.example/AppDownload/")
        // Each opener must start exactly one VIEW intent, because one intent is popped per entry
        // and compared with that entry's URL.
        for ((open, url) in pages) {
            open()
            val i = a.next()
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertEquals(url, i.dataString)
        }
        // Only the COVID form puts the idno into its URL; once the record is cleared it must alert
        // instead of opening.
        PrefUtil.putCgmhUserInfo(null)
        a.tap(R.drawable.app_icon_covid_inform)
        alertSays(idnoAlert)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun assetInventoryDeepLinkOrStorePage() {
        val a = home(DOCTOR)
        PrefUtil.putToken("stub-id.doctor01.01")
        // With checkActivities(true), an intent for an app that is not installed cannot be
        // started, which is the case the install alert covers. confirm switches the check off so
        // the market link can open.
        shadowOf(app).checkActivities(true)
        a.tap(R.drawable.app_icon_05)
        alertSays("尚未安裝資產盤點App").confirm()
        assertEquals("market://details?id=tw.org.cgmh.cgti", a.next().dataString)

        // The filter matches VIEW with the app's own scheme; the DEFAULT category is needed for an
        // implicit start to resolve.
        install("tw.org.cgmh.cgti", "tw.org.cgmh.cgti.Main", IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tw.org.cgmh.cgti") })
        shadowOf(app).checkActivities(true)
        a.tap(R.drawable.app_icon_05)
        // The deep link carries the stored token and the user record as query parameters.
        val link = a.next().data!!
        assertEquals("tw.org.cgmh.cgti://launch", "${link.scheme}://${link.host}")
        assertEquals("stub-id.doctor01.01", link.getQueryParameter("token"))
        assertEquals("A123456789", JSONObject(link.getQueryParameter("userInfo")!!).getString("IDNO"))
    }

    @Test fun otherAppsStartWithUserInfoOrShowInstallAlert() {
        val a = home(DOCTOR)
        // icon, package, launch class, install alert, download page, passes userInfo
        val apps = listOf(
            listOf(R.drawable.app_icon_massive_patient, "com.cgmh.mass", "com.cgmh.mass.Main", "請先安裝大量傷患App", "https://apps.portal.example/massive_patient", true),
            listOf(R.drawable.app_icon_transfer_center, "com.cgmh.transfer", "com.cgmh.transfer.Main", "請先安裝轉送中心App", "https://apps.portal.example/TransferCenter/", true),
            listOf(R.drawable.app_icon_human_resource, "org.renmevik.hr", "org.renmevik.hr.main.MainActivity", "請先安裝人力資源管理App", "https://apps.portal.example/HRM", true),
            listOf(R.drawable.app_icon_residential, "tw.org.cgmh.cgrd", "tw.org.cgmh.cgrd.CM00I00Splash", "請先安裝院區駐診App", "https://apps.portal.example/CGRD/", false))
        // While none of the apps is installed, each tap must show its own alert, and confirming it
        // opens its own download page.
        for (app0 in apps) {
            shadowOf(app).checkActivities(true)
            a.tap(app0[0] as Int)
            alertSays(app0[3] as String).confirm()
            assertEquals(app0[4], a.next().dataString)
        }
        // The check stays on while the apps are installed, so each tap must now resolve to the
        // installed component instead of alerting.
        shadowOf(app).checkActivities(true)
        for (app0 in apps) {
            install(app0[1] as String, app0[2] as String,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            a.tap(app0[0] as Int)
            val i = a.next()
            assertEquals(ComponentName(app0[1] as String, app0[2] as String), i.component)
            // The residential app's row is false, so its launch intent is not checked for
            // userInfo.
            if (app0[5] as Boolean) assertEquals("A123456789", JSONObject(i.getStringExtra("userInfo")!!).getString("IDNO"))
        }
    }

    @Test fun aiCustomerServiceOpensChatbotWithEncryptedToken() {
        val a = home(DOCTOR)
        a.tap(R.drawable.app_icon_ai_cs)
        val url = a.next().dataString!!
        assertTrue(url, url.startsWith("https://chatbot.portal.example/?token="))
        // The token is URL-decoded before the Base64 decode, since characters such as + / = may be
        // escaped in the query.
        val token = URLDecoder.decode(url.substringAfter("token="), "UTF-8")
        assertEquals(128, Base64.getDecoder().decode(token).size) // one RSA-1024 block
        PrefUtil.putCgmhUserInfo(null)
        a.tap(R.drawable.app_icon_ai_cs)
        alertSays(idnoAlert)
    }

    @Test fun parkingQueryIsBase64OfIdnoAndTime() {
        val a = home(DOCTOR)
        a.tap(R.drawable.app_icon_parking)
        // The whole encoded query is Base64, so it is decoded first. The pattern then requires the
        // idno and a time such as 2025-03-10-14:05:09 after the &.
        val query = String(Base64.getDecoder().decode(a.next().data!!.encodedQuery), Charsets.UTF_8)
        assertTrue(query, Regex("id=A123456789&\\d{4}-\\d{2}-\\d{2}-\\d{2}:\\d{2}:\\d{2}").matches(query))
    }

    @Test fun rsaTokenDecryptsBackWithTheKeyPair() {
        // A fresh 1024-bit pair, so one encrypted block is 128 bytes, the same size the chatbot
        // test expects.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val query = "chatwebId=x&traceTag=app_employee&hospitalId=1&id=A123456789"
        val token = RSAUtil.encryptByPublicKey(query, Base64.getEncoder().encodeToString(pair.public.encoded))
        // Decrypts with PKCS#1 padding, so the round trip only succeeds if encryptByPublicKey used
        // that padding with the Base64 X.509 key it was given.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        assertEquals(query, String(cipher.doFinal(Base64.getDecoder().decode(token)), Charsets.UTF_8))
    }
}
