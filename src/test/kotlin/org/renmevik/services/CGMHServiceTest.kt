/*
 * Runs the CGMHService screens through the server's replies: the update dialog on MainActivity,
 * the self-check audit web page, footprint and check-in scanning, footprint history by date range,
 * and the meeting list with create and cancel. The helpers start activities, click home rows found
 * by their text, answer zxing scans through the activity shadow, run service calls on a worker
 * thread and press dialog buttons. They idle the main looper until a condition holds. Many tests
 * first seed server data with a direct CGMHService call through io, then drive a screen and wait
 * for the reply's alert or row.
 */
package org.renmevik.services

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureActivity
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.checkin.CheckInActivity
import org.renmevik.footprint.FootprintActivity
import org.renmevik.footprint.FootprintHistoryActivity
import org.renmevik.idleUntil
import org.renmevik.meeting.MeetingCreateActivity
import org.renmevik.meeting.MeetingListActivity
import org.renmevik.model.CheckUpdate
import org.renmevik.portal.MainActivity
import org.renmevik.portal.R
import org.renmevik.utils.PrefUtil
import org.renmevik.web.WebActivity
import org.renmevik.widget.ProgressHUD
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 4, 7, 9–12 (CGMHService and its screens) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CGMHServiceTest {
    private val idno = "A123456789"
    private val room = "https://webapp.portal.example/Meeting/Room/"
    /**
     * Locale.US keeps digits and the yyyy/MM/dd form independent of the default locale, so texts
     * like 2031/02/03 compare exactly.
     */
    private val day = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    /**
     * One day before the current time, computed when the test instance is built.
     */
    private val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }

    @After
    fun tearDown() {
        System.clearProperty("adal.account")
    }

    // --- helpers ---
    private inline fun <reified T : Activity> start(intent: Intent? = null) =
        Robolectric.buildActivity(T::class.java, intent ?: Intent(RuntimeEnvironment.getApplication(), T::class.java)).setup()

    /**
     * Gives the screen its idno directly, without going through the home screen or a sign-in.
     */
    private inline fun <reified T : Activity> idnoIntent() = Intent(RuntimeEnvironment.getApplication(), T::class.java).putExtra("idno", idno)

    private fun main(account: String? = "doctor01"): MainActivity {
        account?.let { System.setProperty("adal.account", it) }
        val main = start<MainActivity>().get()
        // With no account there is no sign-in to wait for; otherwise the wait ends once the
        // signed-in record is stored.
        idleUntil { account == null || PrefUtil.cgmhUserInfo != null }
        return main
    }

    /**
     * True for a TextView with exactly this text, or for a group with such a view at any depth.
     */
    private fun View.has(text: String): Boolean =
        if (this is TextView) this.text.toString() == text else this is ViewGroup && children.any { it.has(text) }

    private fun RecyclerView.rows(): List<View> {
        // A 60000 px square layout gets the rows the tests look for bound as children, so they can
        // be searched without scrolling.
        val size = View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY)
        measure(size, size)
        layout(0, 0, 60000, 60000)
        return children.toList()
    }

    private fun MainActivity.tap(vararg titles: Int) = titles.forEach { title ->
        findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.has(getString(title)) }.performClick()
    }

    private fun MainActivity.open(group: Int, item: Int): Intent {
        tap(group, item)
        // Waits for the start, pops it, and checks that the idno from the signed-in record went
        // along as an extra.
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity.also { assertEquals(idno, it.getStringExtra("idno")) }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Null unless the latest dialog is a showing AlertDialog, so the wait loops can simply compare
     * the result with the expected message.
     */
    private fun alertText() = (dialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    /** Dialog buttons hand their click on through the main looper. */
    private fun press(button: View) {
        button.performClick()
        idleUntil { true }
    }
    private fun clickOk() = press((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))

    /** Answers the zxing scan the activity started, as CaptureActivity would (null contents: cancelled). */
    private fun scan(activity: Activity, contents: String?) {
        // The scan must have been started for a result with zxing's request code; otherwise the
        // result below would not reach the activity's scan handling.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode)
        // Null contents means no data intent and RESULT_CANCELED, which is how a cancelled scan
        // comes back.
        val result = contents?.let { Intent().putExtra("SCAN_RESULT", it) }
        shadowOf(activity).receiveResult(started.intent, if (contents == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    }

    private fun <T> io(block: () -> T): T {
        var result: Result<T>? = null
        // The block runs on a new thread while the main thread keeps idling the looper until it
        // ends. runCatching captures any exception, and getOrThrow rethrows it in the test.
        thread { result = runCatching(block) }
        idleUntil { result != null }
        return result!!.getOrThrow()
    }

    private fun pickDate(view: View, cal: Calendar) {
        view.performClick()
        // updateDate sets the picker's date, then the positive button applies that date to the
        // view.
        press((dialog() as DatePickerDialog).apply { updateDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]) }
            .getButton(DialogInterface.BUTTON_POSITIVE))
    }

    // --- job 4: update check ---
    @Test
    fun updateCheckShowsDialogForNewerVersion() {
        val main = main(null)
        idleUntil { main.viewModel.checkUpdate.value != null }
        // The first check reports version 96, which is not newer, so no dialog appears even though
        // the third flag is set.
        assertEquals(CheckUpdate(96, false, true), main.viewModel.checkUpdate.value)
        assertNull(dialog())

        // Setting the value on the main thread notifies the observer at once; version 97 with the
        // second flag shows the title, cannot be cancelled and has no negative button.
        main.viewModel.checkUpdate.value = CheckUpdate(97, true, false)
        val critical = dialog() as AlertDialog
        assertEquals("重要", critical.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertFalse(shadowOf(critical).isCancelable)
        assertEquals(View.GONE, critical.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // Pressing OK opens the app download page in the browser.
        clickOk()
        val download = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://apps.portal.example/AppDownload/", download.dataString)

        // Version 97 with only the third flag gives the other title, and this time the negative
        // button is visible.
        main.viewModel.checkUpdate.value = CheckUpdate(97, false, true)
        val notice = dialog() as AlertDialog
        assertEquals("提示", notice.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertEquals(View.VISIBLE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun updateRuleNeedsNewerThan96AndCriticalOrNotice() {
        val main = main(null)
        // 96 with both flags set, and then 97 with neither, must both leave no dialog.
        main.viewModel.checkUpdate.value = CheckUpdate(96, true, true)
        main.viewModel.checkUpdate.value = CheckUpdate(97, false, false)
        assertNull(dialog())
    }

    // --- job 7: self-check and external audit ---
    @Test
    fun selfCheckAuditOpensWebActivity() {
        val main = main()
        main.tap(R.string.group_hr, R.string.item_self_check_external_audit)
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        // locID 1 and account doctor01 come from the signed-in doctor01 record.
        val url = "https://webapp.portal.example/AuditWebFlow/SelfCheck?locID=1&account=doctor01"
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.dataString)
        assertEquals(main.getString(R.string.item_self_check_external_audit), intent.getStringExtra(WebActivity.title))
        val web = start<WebActivity>(intent).get()
        // WebActivity loads the intent's data URL into its WebView.
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun selfCheckAuditAlertsWithoutIdnoOrOnServerError() {
        // With no account, no record is stored, so the item shows the IDNO alert.
        val main = main(null)
        main.tap(R.string.group_hr, R.string.item_self_check_external_audit)
        idleUntil { alertText() == "無法取得使用者IDNO, 請重新登入" }
        clickOk()
        // A record with an IDNO but LocID 3 reaches the server, and the server's error text is
        // shown in the alert.
        PrefUtil.putCgmhUserInfo(JSONObject().put("IDNO", idno).put("LocID", "3"))
        // The group is still expanded, so only the item is tapped.
        main.tap(R.string.item_self_check_external_audit)
        idleUntil { alertText() == "API Error 查無人員資料" }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    // --- job 9: footprint ---
    @Test
    fun footprintScansPostsAndShowsReply() {
        val intent = main().open(R.string.group_qa, R.string.item_footprint)
        val fp = start<FootprintActivity>(intent).get()
        // The login panel is hidden because the intent carries an idno.
        assertEquals(View.GONE, fp.findViewById<View>(R.id.footprintLoginPanel).visibility)
        // A scanned URL is reduced to its last path segment, so this one gives the code P0001.
        scan(fp, "https://x.example/checkin/P0001")
        assertEquals("P0001", fp.text(R.id.footprintCode))
        // The reply alert lists the code, the success text and the location name the server
        // returned.
        idleUntil { alertText()?.startsWith("地點代碼: P0001\n打卡成功\n第一醫療大樓 1F 大廳") == true }
        clickOk()
        // Pressing OK closes the screen.
        assertTrue(fp.isFinishing)
    }

    @Test
    fun withoutIdnoPanelsSaveIdnoAndScanAndCancelledScanCloses() {
        val app = RuntimeEnvironment.getApplication()
        val fp = start<FootprintActivity>().get()
        // With no idno in the intent, the login panel shows and no scan is started until the user
        // logs in.
        assertEquals(View.VISIBLE, fp.findViewById<View>(R.id.footprintLoginPanel).visibility)
        assertNull(shadowOf(fp).nextStartedActivityForResult)
        fp.findViewById<TextView>(R.id.footprintIdno).text = "D123456789"
        fp.click(R.id.footprintLogin)
        // Logging in stores the typed IDNO in prefs and starts the scan; a cancelled scan then
        // shows a cancel toast and closes the screen.
        assertEquals("D123456789", PrefUtil.IDNO)
        scan(fp, null)
        assertEquals(app.getString(R.string.cancel), ShadowToast.getTextOfLatestToast())
        assertTrue(fp.isFinishing)

        val ci = start<CheckInActivity>().get()
        assertEquals(View.VISIBLE, ci.findViewById<View>(R.id.checkinPanel).visibility)
        // CheckInActivity fills its panel from the stored IDNO, and its scan starts only on
        // submit.
        assertEquals("D123456789", ci.text(R.id.checkinIdno))
        ci.click(R.id.checkinSubmit)
        scan(ci, "P0002")
        idleUntil { alertText()?.startsWith("代碼:\nP0002\n打卡成功") == true }
    }

    @Test
    fun codeIsLastPathSegmentAndRefusalIsReplied() {
        val ci = start<CheckInActivity>(idnoIntent<CheckInActivity>()).get()
        // Surrounding spaces are trimmed before the last path segment is taken, giving ZZZ9.
        scan(ci, " https://x.example/a/b/ZZZ9 ")
        assertEquals("ZZZ9", ci.text(R.id.checkinCode))
        // For an unknown code the server's refusal replaces the success text in the alert.
        idleUntil { alertText() == "代碼:\nZZZ9\n查無地點代碼 ZZZ9" }
    }

    // --- job 10: footprint query ---
    @Test
    fun footprintQueryListsCheckInsInRange() {
        // Seeds a check-in for today before the history screen runs its first query.
        io { CGMHService().postCheckIn(idno, "P0003") }
        val h = start<FootprintHistoryActivity>(main().open(R.string.group_qa, R.string.item_footprint_query)).get()
        val today = day.format(Date())
        val start = h.findViewById<TextView>(R.id.ftHistoryDateStartText)
        // Both range ends start at today, in yyyy/MM/dd form.
        assertEquals(today, start.text.toString())
        assertEquals(today, h.text(R.id.ftHistoryDateEndText))
        val rv = h.findViewById<RecyclerView>(R.id.ftRecyclerView)
        idleUntil { rv.rows().any { it.has("P0003") } }
        val row = rv.rows().first { it.has("P0003") }
        assertTrue(row.has("員工餐廳"))
        assertTrue(row.findViewById<TextView>(R.id.ftTime).text.startsWith(today))
        // The row count is kept so the wider query below can be expected to return exactly one
        // more row.
        val count = rv.adapter!!.itemCount

        io { CGMHService().postCheckIn(idno, "P0002") }
        // P0002 was posted today, and the range now runs from yesterday to today, so it must be
        // the only new row.
        pickDate(start, yesterday)
        assertEquals(day.format(yesterday.time), start.text.toString())
        h.click(R.id.ftHistoryQueryButton)
        idleUntil { rv.adapter!!.itemCount == count + 1 }
        assertTrue(rv.rows().any { it.has("P0002") && it.has("兒童醫院 2F 候診區") })
    }

    @Test
    fun footprintQuerySendsChosenRange() {
        io { CGMHService().postCheckIn(idno, "P0001") }
        val h = start<FootprintHistoryActivity>(idnoIntent<FootprintHistoryActivity>()).get()
        val rv = h.findViewById<RecyclerView>(R.id.ftRecyclerView)
        idleUntil { rv.adapter!!.itemCount > 0 }
        pickDate(h.findViewById(R.id.ftHistoryDateStartText), yesterday)
        // A range of yesterday only leaves out today's seeded check-in, so an empty list shows
        // that the chosen dates were sent.
        pickDate(h.findViewById(R.id.ftHistoryDateEndText), yesterday)
        h.click(R.id.ftHistoryQueryButton)
        idleUntil { rv.adapter!!.itemCount == 0 }
    }

    // --- job 11: check-in ---
    @Test
    fun checkInScansPostsAndShowsReply() {
        val ci = start<CheckInActivity>(main().open(R.string.group_general_affairs, R.string.item_checkin)).get()
        // The panel is hidden because the intent carries an idno.
        assertEquals(View.GONE, ci.findViewById<View>(R.id.checkinPanel).visibility)
        scan(ci, "https://x.example/checkin/P0003")
        assertEquals("P0003", ci.text(R.id.checkinCode))
        idleUntil { alertText()?.startsWith("代碼:\nP0003\n打卡成功\n員工餐廳") == true }
        clickOk()
        assertTrue(ci.isFinishing)
    }

    @Test
    fun networkFailureEndsLoadingAndShowsTheError() {
        val offline = RequestQueue.RequestEventListener { request, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) request.deliverError(NoConnectionError(UnknownHostException("webapp.portal.example"))).also { request.cancel() }
        }
        PortalService.requestQueue.addRequestEventListener(offline)
        try {
            val ci = start<CheckInActivity>(idnoIntent<CheckInActivity>()).get()
            scan(ci, "P0001")
            idleUntil { alertText()?.startsWith("代碼:\nP0001\n") == true }
            assertTrue(alertText()!!.contains("UnknownHostException"))
            clickOk()
            val fp = start<FootprintActivity>(idnoIntent<FootprintActivity>()).get()
            scan(fp, "P0001")
            idleUntil { alertText()?.startsWith("地點代碼: P0001\n") == true }
            assertTrue(alertText()!!.contains("UnknownHostException"))
            clickOk()
            val h = start<FootprintHistoryActivity>(idnoIntent<FootprintHistoryActivity>()).get()
            idleUntil { alertText()?.contains("UnknownHostException") == true }
            // No ProgressHUD may still be registered for any of the three screens, which shows
            // that loading ended on the error.
            assertEquals(emptyList<Activity>(), listOf(ci, fp, h).filter { ProgressHUD.contextMap.containsKey(it) })
        } finally {
            // Removed so that later tests reach the server again.
            PortalService.requestQueue.removeRequestEventListener(offline)
        }
    }

    @Test
    fun rotatedScreensKeepTheirViewModelAndResult() {
        val ci = start<CheckInActivity>(idnoIntent<CheckInActivity>())
        scan(ci.get(), "P0003")
        // Recreating the screen after the scan must not lose the request; the success alert still
        // appears.
        ci.recreate()
        idleUntil { alertText()?.startsWith("代碼:\nP0003\n打卡成功") == true }
        // The view model must be the same instance before and after the activity is recreated.
        fun <A : Activity> kept(ctl: ActivityController<A>, viewModel: (A) -> Any) = assertSame(viewModel(ctl.get()), viewModel(ctl.recreate().get()))
        kept(start<FootprintActivity>(idnoIntent<FootprintActivity>())) { it.viewModel }
        kept(start<FootprintHistoryActivity>(idnoIntent<FootprintHistoryActivity>())) { it.viewModel }
        kept(start<MeetingListActivity>(idnoIntent<MeetingListActivity>())) { it.viewModel }
    }

    // --- job 12: meetings ---
    @Test
    fun meetingsListCreateAndCancel() {
        val listCtl = start<MeetingListActivity>(main().open(R.string.group_general_affairs, R.string.item_meeting))
        val list = listCtl.get()
        val rv = list.findViewById<RecyclerView>(R.id.meetingListRecyclerView)
        // Each row shows the room URL, which is room followed by the meeting id, along with the
        // meeting title.
        idleUntil { rv.rows().any { it.has("${room}M0001") && it.has("晨會") } }

        shadowOf(list).clickMenuItem(R.id.meeting_add)
        val createIntent = shadowOf(list).nextStartedActivity
        assertEquals(MeetingCreateActivity::class.java.name, createIntent.component!!.className)
        assertEquals(idno, createIntent.getStringExtra("idno"))
        val create = start<MeetingCreateActivity>(createIntent).get()
        val add = create.findViewById<View>(R.id.meeting_add_button)
        add.performClick()
        // Creating with an empty title is refused with a toast, and no request is made.
        assertEquals("請輸入會議主題", ShadowToast.getTextOfLatestToast())
        val date = create.findViewById<TextView>(R.id.meeting_date)
        // Month constants start at zero, so FEBRUARY with day 3 shows as 2031/02/03.
        pickDate(date, Calendar.getInstance().apply { set(2031, Calendar.FEBRUARY, 3) })
        assertEquals("2031/02/03", date.text.toString())
        val time = create.findViewById<TextView>(R.id.meeting_time)
        time.performClick()
        // The time is zero-padded, so 9:30 shows as 09:30.
        press((dialog() as TimePickerDialog).apply { updateTime(9, 30) }.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("09:30", time.text.toString())
        create.findViewById<TextView>(R.id.meeting_title).text = "團隊會議"
        add.performClick()
        idleUntil { create.isFinishing }
        // The toast is the prefix followed by the new id, for example M0005, which must match M
        // plus four digits.
        val id = ShadowToast.getTextOfLatestToast().toString().removePrefix("新增會議 ")
        assertTrue(id.matches(Regex("M\\d{4}")))

        // The list is cycled through stop and resume, and the wait below needs the new meeting to
        // appear after that.
        listCtl.pause().stop().restart().resume()
        val url = room + id
        idleUntil { rv.rows().any { it.has(url) } }
        val row = rv.rows().first { it.has(url) }
        assertTrue(row.has("團隊會議") && row.has("2031/02/03 09:30"))
        row.findViewById<View>(R.id.meeting_cancel).performClick()
        // The row is looked up again on each check, since rebinding may replace its views; once
        // cancelled, its cancel button is disabled.
        idleUntil { rv.rows().first { it.has(url) }.findViewById<View>(R.id.meeting_cancel).isEnabled.not() }
    }

    @Test
    fun meetingCreatedWhileRotatingClosesTheScreenOnce() {
        // nanoTime makes the title unique among meetings that earlier tests left on the server, so
        // the count below only sees this one.
        val title = "輪值會議 ${System.nanoTime()}"
        val ctl = start<MeetingCreateActivity>(idnoIntent<MeetingCreateActivity>())
        val first = ctl.get()
        first.findViewById<TextView>(R.id.meeting_title).text = title
        first.click(R.id.meeting_add_button)
        // Recreating while the create is in flight must remove the first activity's HUD, and the
        // new activity must still finish once the reply arrives.
        ctl.recreate()
        assertFalse(ProgressHUD.contextMap.containsKey(first))
        val create = ctl.get()
        idleUntil { create.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("新增會議 M"))
        assertFalse(ProgressHUD.contextMap.containsKey(create))
        // Exactly one meeting with this title exists on the server, so the recreate did not send
        // the create a second time.
        assertEquals(1, io { CGMHService().queryMeetingList(idno) }.count { it.title == title })
    }

    @Test
    fun meetingServerErrorsShowDialog() {
        // Creates a meeting directly, before the list loads, so the list shows it.
        val id = io { CGMHService().createMeeting(idNo = idno, title = "過期", DateTime = "2031/03/01 10:00") }
        val list = start<MeetingListActivity>(main().open(R.string.group_general_affairs, R.string.item_meeting)).get()

        // Signed out meanwhile: no create screen opens without an idno.
        PrefUtil.clear()
        shadowOf(list).clickMenuItem(R.id.meeting_add)
        assertNull(shadowOf(list).nextStartedActivity)
        assertEquals("無法取得使用者IDNO, 請重新登入", alertText())
        clickOk()

        // The server refuses a create screen without an idno.
        val create = start<MeetingCreateActivity>().get()
        create.findViewById<TextView>(R.id.meeting_title).text = "無主"
        create.click(R.id.meeting_add_button)
        idleUntil { alertText() == "請先登入" }
        clickOk()
        assertTrue(create.isFinishing)

        // A meeting cancelled elsewhere after the list loaded.
        val rv = list.findViewById<RecyclerView>(R.id.meetingListRecyclerView)
        val url = room + id
        idleUntil { rv.rows().any { it.has(url) } }
        // The meeting is cancelled behind the list's back, so tapping the stale row gets the
        // server's already-cancelled reply, and OK closes the list.
        io { CGMHService().cancelMeeting(id) }
        rv.rows().first { it.has(url) }.findViewById<View>(R.id.meeting_cancel).performClick()
        idleUntil { alertText() == "會議已取消 $id" }
        clickOk()
        assertTrue(list.isFinishing)
    }
}
