/*
 * Exercises the portal's MainActivity: the home list of groups and bulletin sections, staff
 * sign-in and sign-out through the toolbar menu, the login and logout intents other apps send, and
 * how MainViewModel treats bulletin replies. start sets the adal.account system property before
 * building the activity, and tearDown clears it. The helpers read what the screen shows: texts
 * walks visible TextViews, rows and row scroll the RecyclerView one position at a time, and
 * menuItem finds the lone action menu view.
 */
package org.renmevik.portal

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.bulletin.BulletinGroup
import org.renmevik.bulletin.BulletinListActivity
import org.renmevik.idleUntil
import org.renmevik.utils.PrefUtil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() {
        System.clearProperty("adal.account")
    }

    /**
     * Advances the main looper clock by 100 ms and runs the tasks that come due, such as the
     * layout that follows a scroll.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun texts(v: View): List<String> = when {
        // A hidden view contributes nothing, and neither do its children, so collapsed or gone
        // parts are never read.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every row of the home list, each scrolled into view, as the texts it shows. */
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { i ->
        rv.scrollToPosition(i)
        // Each position is scrolled to, and a frame run, before it is read, because RecyclerView
        // only binds holders for rows on screen; the holder lookup would otherwise return null.
        frame()
        // A row's texts are joined with spaces, so a section header reads as its title followed by
        // its "more" label.
        texts(rv.findViewHolderForAdapterPosition(i)!!.itemView).joinToString(" ")
    }

    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        frame()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun menuItem(a: Activity): ActionMenuItemView {
        frame()
        // Collects the view and all its descendants, depth first.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // single throws unless the window holds exactly one ActionMenuItemView, so the menu must
        // show one item, sign-in or sign-out.
        return all(a.window.decorView).filterIsInstance<ActionMenuItemView>().single()
    }

    private fun start(account: String?, intent: Intent? = null): MainActivity {
        // A null account leaves the property unset, since tearDown cleared it; as the later test
        // shows, the sign-in is then cancelled.
        account?.let { System.setProperty("adal.account", it) }
        val c = Robolectric.buildActivity(MainActivity::class.java, intent)
        // The caller is set on the built but not yet created activity, so it is already in place
        // when the activity handles the intent during setup.
        if (intent != null) shadowOf(c.get()).setCallingActivity(ComponentName("org.renmevik.portal", "org.renmevik.imageupload.MainActivity"))
        return c.setup().get()
    }

    @Test
    fun homeShowsVersionGroupsAndBulletinSections() {
        val a = start(null)
        assertTrue(texts(a.window.decorView).contains("v1.39.96"))
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = rv.adapter as MainAdapter
        // Bulletins arrive asynchronously, so the rows are read only after the events list is
        // filled.
        idleUntil { adapter.events.isNotEmpty() }

        // Expected order: the eight groups, all collapsed, then two bulletin sections, each a
        // header followed by three rows.
        val groups = listOf(R.string.group_medical, R.string.group_hr, R.string.group_qa, R.string.group_asset,
            R.string.group_general_affairs, R.string.group_work, R.string.group_nursing, R.string.group_misc).map { a.getString(it) }
        assertEquals(groups + listOf(
            "最新消息 更多",
            "門診時間異動公告 台北院區 2025/03/10", "院內停車場整修通知 林口院區 2025/03/05", "流感疫苗開打 桃園院區 2025/02/20",
            "活動訊息 更多",
            "健康講座：糖尿病飲食 林口院區 2025/03/12", "捐血活動 台北院區 2025/03/01", "員工運動會 桃園院區 2025/02/15"
        ), rows(rv))

        // A tapped group shows its items under it; tapped again it hides them.
        row(rv, 0).performClick()
        // Expanding the first group inserts its two items between it and the second group.
        assertEquals(listOf(groups[0], a.getString(R.string.item_upload_medical_image), a.getString(R.string.item_massive_patient), groups[1]),
            rows(rv).take(4))
        row(rv, 0).performClick()
        assertEquals(groups.take(2), rows(rv).take(2))

        // "more" on the events section opens the bulletin list with its title and type.
        val header = adapter.items.indexOfFirst { it is BulletinGroup && it.type == "B" }
        row(rv, header).findViewById<View>(R.id.bulletinGroupMore).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(BulletinListActivity::class.java.name, next.component!!.className)
        assertEquals("活動訊息", next.getStringExtra("title"))
        assertEquals("B", next.getStringExtra("bulletin_type"))
    }

    @Test
    fun staffSignInStoresEmployeeRecordAndMenuSignsOut() {
        val a = start("doctor01")
        // Sign-in finishes asynchronously, so the record is read only once it has been stored.
        idleUntil { PrefUtil.cgmhUserInfo != null }
        assertEquals("A123456789", PrefUtil.cgmhUserInfo!!.getString("IDNO"))
        // userId holds the account name, while the stored record holds the IDNO.
        assertEquals("doctor01", PrefUtil.userId)
        val item = menuItem(a)
        assertEquals(a.getString(R.string.action_sign_out), item.text)

        // Signing out clears both the token and the record, and the menu switches back to sign-in.
        item.performClick()
        assertNull(PrefUtil.token)
        assertNull(PrefUtil.cgmhUserInfo)
        assertEquals(a.getString(R.string.action_sign_in), menuItem(a).text)
    }

    @Test
    fun signInRejectionsAndErrorsAlert() {
        // No account: the sign-in is cancelled, which alerts nothing and leaves the menu at sign-in.
        val cancelled = start(null)
        frame()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(PrefUtil.token)
        assertEquals(cancelled.getString(R.string.action_sign_in), menuItem(cancelled).text)

        // Status N (disabled01) and an account the employee API rejects (404): the get_user_info_failed alert.
        for ((account, reason) in listOf("disabled01" to "帳號已停用 disabled01", "nobody01" to null)) {
            val a = start(account)
            idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
            assertTrue(message, message.startsWith(a.getString(R.string.get_user_info_failed) + "\n"))
            reason?.let { assertEquals(a.getString(R.string.get_user_info_failed) + "\n" + it, message) }
            assertNull(PrefUtil.cgmhUserInfo)
            ShadowDialog.getLatestDialog().dismiss()
            // The dialog shadow is reset so that the next round's getLatestDialog cannot return
            // this dialog.
            ShadowDialog.reset()
        }
    }

    @Test
    fun signInAndOutForOtherApps() {
        // An app asks for a login with the com.cgmh.Login action and data; the portal signs in and
        // finishes with the token and the record as its result.
        val login = start("doctor01", Intent("com.cgmh.Login", Uri.parse("cgmh-portal://login")))
        idleUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val result = shadowOf(login).resultIntent
        assertEquals(PrefUtil.token, result.getStringExtra("token"))
        assertTrue(result.getStringExtra("token")!!.startsWith("stub-id.doctor01."))
        assertEquals("A123456789", JSONObject(result.getStringExtra("userInfo")!!).getString("IDNO"))

        // Logout by action, by the cgmh-portal://logout data, and through onNewIntent of a running portal.
        for (intent in listOf(Intent("com.cgmh.Logout"), Intent().setData(Uri.parse("cgmh-portal://logout")), null)) {
            val running = if (intent == null) Robolectric.buildActivity(MainActivity::class.java).setup().also { frame() } else null
            // A token and a record are stored before each route, so clearing them is observable
            // every time.
            PrefUtil.putToken("t")
            PrefUtil.putCgmhUserInfo(JSONObject().put("IDNO", "A123456789"))
            val a = running?.newIntent(Intent("com.cgmh.Logout"))?.get() ?: start(null, intent)
            assertTrue(a.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            assertNull(PrefUtil.token)
            assertNull(PrefUtil.cgmhUserInfo)
        }
    }

    @Test
    fun signInResultGoesOnlyToAppsSignedLikeThePortal() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The portal's own signature is set to portalKey. The hr app is installed with the same
        // key and the other package with a different one.
        val portalKey = Signature("0a0b0c")
        pm.getInternalMutablePackageInfo("org.renmevik.portal").signatures = arrayOf(portalKey)
        for ((pkg, key) in listOf("org.renmevik.hr" to portalKey, "com.example.other" to Signature("0d0e0f"))) {
            pm.installPackage(PackageInfo().apply { packageName = pkg; signatures = arrayOf(key) })
            // Prefs are cleared so that the wait below waits for this round's sign-in and not the
            // previous round's record.
            PrefUtil.clear()
            System.setProperty("adal.account", "doctor01")
            val c = Robolectric.buildActivity(MainActivity::class.java, Intent("com.cgmh.Login"))
            shadowOf(c.get()).setCallingActivity(ComponentName(pkg, "$pkg.MainActivity"))
            val a = c.setup().get()
            idleUntil { PrefUtil.cgmhUserInfo != null }
            // The package name is the assertion message; only the app signed like the portal makes
            // the login screen finish.
            assertEquals(pkg, key == portalKey, a.isFinishing)
            // A token reaches the caller only when the signatures match; the other caller gets no
            // result intent with a token.
            assertEquals(pkg, key == portalKey, shadowOf(a).resultIntent?.getStringExtra("token") != null)
        }
    }

    @Test
    fun homeBulletinReplyIsUnwrappedAndNonJsonDropped() {
        // The reply reaches the view model's own listener as Volley delivers it; the queue is held so no network answer races it.
        val vm = MainViewModel()
        // The queue is a static field, hence get(null), and is read by reflection because it is
        // private.
        val queue = MainViewModel::class.java.getDeclaredField("requestQueue").apply { isAccessible = true }.get(null) as RequestQueue
        // A stopped queue dispatches nothing, so only the replies posted below reach the request.
        queue.stop()
        val requests = mutableListOf<Request<*>>()
        // Records each request as it is queued, so reply can answer the latest one.
        val listener = RequestQueue.RequestEventListener { r, e -> if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) requests += r }
        queue.addRequestEventListener(listener)
        fun reply(body: String) {
            vm.getHomePageBulletins("A")
            // postResponse hands the body to the request's own listener through the queue's
            // delivery, just as a network answer would arrive.
            queue.responseDelivery.postResponse(requests.last(), Response.success(body, null))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The server's XML string envelope; %s is replaced by the JSON body.
        val wrap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://app.portal.example/\">%s</string>"
        try {
            reply(wrap.format("""{"resultList":[{"bulletinId":"X1","bulletinTitle":"標題","startDate":"2025/01/01","hospitalName":"院區","dept":"部","description":"","attached":[]}]}"""))
            assertEquals(listOf("X1"), vm.news.value!!.map { it.bulletinId })
            // A wrapped error text and a bare HTML page are both dropped, so the news list still
            // holds X1 from the valid reply.
            reply(wrap.format("Server was unable to process request."))
            reply("<html><body>502 Bad Gateway</body></html>")
            assertEquals(listOf("X1"), vm.news.value!!.map { it.bulletinId })
        } finally {
            // Restores the queue for later tests: the listener is removed, the recorded requests
            // are cancelled, and dispatching starts again.
            queue.removeRequestEventListener(listener)
            requests.forEach { it.cancel() }
            queue.start()
        }
    }
}
