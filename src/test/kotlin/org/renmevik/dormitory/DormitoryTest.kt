/*
 * Tests the dormitory agreement screen, opened through Coordinator with a user record put in
 * PrefUtil (null for no staff sign-in). PageView replaces the screen's WebView to record the
 * scripts the page client runs and to print through PdfPages, which returns a fixed PDF or fails
 * layout. Tests drive the menu and login dialogs, then call webViewClient.onPageFinished to make
 * the client fill the page. They read menu states, dialogs and toasts. Coordinator.signature is
 * static and shared between screens, so it is cleared before each test.
 */
package org.renmevik.dormitory

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.util.Base64
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.idleUntil
import org.renmevik.portal.Coordinator
import org.renmevik.portal.MainActivity
import org.renmevik.portal.R
import org.renmevik.utils.PrefUtil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Robolectric's WebView has no engine: this one records the scripts loaded and prints through [print]. */
class PageView(context: Context) : WebView(context) {
    /**
     * Every URL passed to loadUrl, in order, including the javascript: URLs that fill fields.
     */
    val scripts = mutableListOf<String>()
    var print: PrintDocumentAdapter? = null
    /**
     * Calling super keeps Robolectric's record of the last loaded URL, which lastUrl reads.
     */
    override fun loadUrl(url: String) { scripts += url; super.loadUrl(url) }
    /**
     * Tests that trigger printing must set print first, or this throws NullPointerException.
     */
    override fun createPrintDocumentAdapter(documentName: String) = print!!
    /**
     * The latest script that addresses the element with this id, or null, so a refilled field is
     * judged by its last value.
     */
    fun field(id: String) = scripts.lastOrNull { it.contains("getElementById('$id')") }
}

/** Prints [pdf] as the page's document; null fails the layout. */
class PdfPages(private val pdf: ByteArray?) : PrintDocumentAdapter() {
    override fun onLayout(old: PrintAttributes?, new: PrintAttributes?, c: CancellationSignal?, cb: LayoutResultCallback?, extras: Bundle?) {
        // The message "layout failed" is what failedWriteOrUploadHidesLoadingAndShowsError expects
        // in the error dialog.
        if (pdf == null) cb!!.onLayoutFailed("layout failed")
        else cb!!.onLayoutFinished(PrintDocumentInfo.Builder("agreement").setPageCount(1).build(), true)
    }
    override fun onWrite(pages: Array<out PageRange>?, out: ParcelFileDescriptor?, c: CancellationSignal?, cb: WriteResultCallback?) {
        // Writes the whole PDF to the descriptor and reports all pages written; it flushes without
        // closing the descriptor.
        FileOutputStream(out!!.fileDescriptor).apply { write(pdf!!); flush() }
        cb!!.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
    }
}

@RunWith(RobolectricTestRunner::class)
class DormitoryTest {
    private val asset = "file:///android_asset/dormitory_agreement.html"
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A user record with only the fields these tests need; tests vary the IDNO to get different
     * answers, as errorAnswersShowTheirDialog does.
     */
    private fun employee(idno: String, name: String) =
        JSONObject(mapOf("HISAccount" to "x", "IDNO" to idno, "CName" to name, "LocID" to "1", "IsDoctor" to "N", "Status" to "Y"))

    /** A one-page PDF (A4, blank) with a correct xref table. */
    private fun pdf(): ByteArray {
        val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << >> >>")
        val sb = StringBuilder("%PDF-1.4\n")
        // Each offset is sb.length just before its object is appended, which with ASCII text is
        // its byte position, so the first object sits at 9, the length of the header line.
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        // Each xref entry is 20 bytes: a 10-digit offset, generation 00000, n, then space and
        // newline, so the first reads 0000000009 00000 n.
        offsets.forEach { sb.append("%010d 00000 n \n".format(it)) }
        // Size counts the three objects plus free entry 0, and startxref points at the xref
        // keyword.
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.US_ASCII)
    }

    /**
     * A plain activity whose started intents can be read from its shadow.
     */
    private fun launcher() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun open(user: JSONObject?): ActivityController<DormitoryAgreementActivity> {
        PrefUtil.putCgmhUserInfo(user)
        val from = launcher()
        Coordinator.openDormitoryAgreement(from)
        // Builds the screen from the intent Coordinator started, so it gets the extras Coordinator
        // puts in; setup runs create, start and resume.
        return Robolectric.buildActivity(DormitoryAgreementActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    }

    private fun web(a: Activity) = a.findViewById<WebView>(R.id.webView)
    private fun lastUrl(a: Activity) = shadowOf(web(a)).lastLoadedUrl ?: ""
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Returns the string "null" when the dialog has no message view.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)?.text.toString()

    private fun swapPage(a: DormitoryAgreementActivity): PageView {
        val old = web(a)
        // The same id and layout params, so lookups by R.id.webView find the PageView.
        val page = PageView(a).apply { id = R.id.webView; layoutParams = old.layoutParams }
        (old.parent as ViewGroup).apply { removeView(old); addView(page) }
        return page
    }

    /** Non-staff login from the menu; returns the login dialog. */
    private fun nonStaffLogin(a: DormitoryAgreementActivity, idno: String, room: String): AlertDialog {
        shadowOf(a).clickMenuItem(R.id.action_login)
        // The login item opens a chooser; its non-staff button opens the dialog that takes an ID
        // number and a room number.
        dialog().findViewById<Button>(R.id.dormAgreementLoginNonStaff)!!.performClick()
        val login = dialog()
        login.findViewById<EditText>(R.id.dormAgreementIdno)!!.setText(idno)
        login.findViewById<EditText>(R.id.dormAgreementRoomNo)!!.setText(room)
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Returned so callers can check whether validation kept it showing.
        return login
    }

    /**
     * Waits for a shown dialog that is not the same object as after, compared by identity.
     */
    private fun awaitError(after: Any) = idleUntil { ShadowDialog.getLatestDialog().let { it !== after && it.isShowing } }

    /** The error dialog is the only one still showing (the loading one is hidden). */
    private fun assertOnlyError(text: String) {
        assertTrue(message(), message().contains(text))
        assertEquals(listOf(dialog()), ShadowDialog.getShownDialogs().filter { it.isShowing })
    }

    @Before
    fun reset() {
        Coordinator.signature = null
    }

    @Test
    fun staffRecordFillsThePage() {
        val a = open(employee("A123456789", "王大明")).get()
        // A loaded URL mentioning dormAddr means the record's data have arrived and been put in
        // the page.
        idleUntil { lastUrl(a).contains("dormAddr") }
        val page = PageView(a)
        // A fresh PageView captures the scripts onPageFinished runs, each of which must carry its
        // value JSON-quoted.
        a.viewModel.webViewClient.onPageFinished(page, asset)
        mapOf("name" to "王大明", "name_sub" to "王大明", "idno" to "A123456789", "organization" to "內科部",
            "dormAddr" to "桃園市龜山區復興街5號 員工宿舍B棟", "residentialAddr" to "新北市板橋區文化路二段2號")
            .forEach { (id, v) -> assertTrue(id, page.field(id)!!.contains(JSONObject.quote(v))) }
        assertFalse(a.loginMenuItem!!.isVisible)
    }

    @Test
    fun loginMenuOffersStaffAndNonStaffLogin() {
        val a = open(null).get()
        assertEquals(asset, lastUrl(a))
        assertTrue(a.loginMenuItem!!.isVisible)
        // While signed out, the address can't be changed.
        assertFalse(a.modifyResidentialAddrMenuItem!!.isEnabled)
        shadowOf(a).clickMenuItem(R.id.action_login)
        dialog().findViewById<Button>(R.id.dormAgreementLoginStaff)!!.performClick()
        val staff = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, staff.component!!.className)
        // Staff login starts MainActivity with its login action rather than showing a dialog.
        assertEquals("com.cgmh.Login", staff.action)

        val login = nonStaffLogin(a, "F123456789", "A302")
        assertFalse(login.isShowing)
        idleUntil { lastUrl(a).contains("dormAddr") }
        assertTrue(lastUrl(a).contains("員工宿舍A棟"))
        assertFalse(a.loginMenuItem!!.isVisible)
        assertTrue(a.modifyResidentialAddrMenuItem!!.isEnabled)
        // Signed in with a room but no signature, so PDF stays off.
        assertFalse(a.pdfMenuItem!!.isEnabled)
    }

    @Test
    fun errorAnswersShowTheirDialog() {
        val a = open(null).get()
        val login = nonStaffLogin(a, "F123456789", "B205")
        awaitError(login)
        // Room B205 gets an error answer, and the login item stays visible.
        assertEquals("身分證號或房號錯誤", message())
        assertTrue(a.loginMenuItem!!.isVisible)

        val first = dialog()
        // The returned screen isn't needed; its error dialog still becomes the latest one.
        open(employee("C123456780", "停用"))
        awaitError(first)
        assertEquals("查無住宿資料", message())
    }

    @Test
    fun nonStaffLoginNeedsIdnoAndRoomNo() {
        val a = open(null).get()
        // A blank room number or ID number keeps the dialog open, and no login happens.
        assertTrue(nonStaffLogin(a, "F123456789", "").isShowing)
        assertTrue(nonStaffLogin(a, "", "A302").isShowing)
        assertTrue(a.loginMenuItem!!.isVisible)
    }

    @Test
    fun menuItemsFollowTheRules() {
        val a = open(null).get()
        val vm = a.viewModel
        fun menu(idno: String?, room: String?, addr: String?, sig: ByteArray?): List<Boolean> {
            vm.idno = idno; vm.roomNo = room; vm.residentialAddr = addr; Coordinator.signature = sig
            a.loadMenuItems()
            // Each result reads [login visible, address change enabled, PDF enabled].
            return listOf(a.loginMenuItem!!.isVisible, a.modifyResidentialAddrMenuItem!!.isEnabled, a.pdfMenuItem!!.isEnabled)
        }
        val sig = byteArrayOf(1)
        // A null or empty idno shows login and disables the rest. With an idno, a missing room
        // disables everything, and an empty address or no signature disables only PDF. All present
        // enables PDF.
        assertEquals(listOf(true, false, false), menu(null, "A302", "addr", sig))
        assertEquals(listOf(true, false, false), menu("", "A302", "addr", sig))
        assertEquals(listOf(false, false, false), menu("F1", null, "addr", sig))
        assertEquals(listOf(false, true, false), menu("F1", "A302", "", sig))
        assertEquals(listOf(false, true, false), menu("F1", "A302", "addr", null))
        assertEquals(listOf(false, true, true), menu("F1", "A302", "addr", sig))
        val box = a.findViewById<CheckBox>(R.id.dormAgreementCheckBox)
        // The sign item follows the agreement check box.
        box.isChecked = true; a.loadMenuItems(); assertTrue(a.signMenuItem!!.isEnabled)
        box.isChecked = false; a.loadMenuItems(); assertFalse(a.signMenuItem!!.isEnabled)
    }

    @Test
    fun pageDateIsRocAndUnknownFieldsAreLeft() {
        val a = open(null).get()
        val page = PageView(a)
        val now = Calendar.getInstance()
        a.viewModel.webViewClient.onPageFinished(page, asset)
        // The year is in the ROC calendar, Gregorian minus 1911 (2025 gives 114), and the month
        // adds 1 to Calendar's zero-based month.
        assertTrue(page.field("year")!!.contains("innerText='${now.get(Calendar.YEAR) - 1911}'"))
        assertTrue(page.field("month")!!.contains("innerText='${now.get(Calendar.MONTH) + 1}'"))
        assertTrue(page.field("day")!!.contains("innerText='${now.get(Calendar.DAY_OF_MONTH)}'"))
        // With nobody signed in, these fields get no script at all.
        listOf("name", "idno", "organization", "dormAddr", "signature").forEach { assertEquals(null, page.field(it)) }
    }

    @Test
    fun changedAddressGoesIntoPageAndUpload() {
        // Set before opening so PDF is enabled once logged in.
        Coordinator.signature = byteArrayOf(1)
        val a = open(null).get()
        val page = swapPage(a).apply { print = PdfPages(pdf()) }
        nonStaffLogin(a, "F123456789", "A302")
        idleUntil { a.modifyResidentialAddrMenuItem!!.isEnabled }
        // A per-run address, so the final check can't pass on an address saved by an earlier run.
        val addr = "臺中市西區民權路${System.currentTimeMillis() % 100000}號"
        shadowOf(a).clickMenuItem(R.id.action_modify_address)
        dialog().findViewById<EditText>(R.id.dormAgreementResidentialAddress)!!.setText(addr)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { page.field("residentialAddr")!!.contains(JSONObject.quote(addr)) }

        shadowOf(a).clickMenuItem(R.id.action_pdf)
        // The success toast marks the upload as done.
        idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.dormitory_agreement_upload_success) }
        val again = open(null).get()
        val page2 = swapPage(again)
        nonStaffLogin(again, "F123456789", "A302")
        idleUntil { page2.field("dormAddr") != null }
        // A new screen, logged in the same way, shows the changed address, so the upload saved it.
        assertTrue(page2.field("residentialAddr")!!.contains(JSONObject.quote(addr)))
    }

    @Test
    fun agreeAfterScrollingThenSign() {
        val c = open(null)
        val a = c.get()
        val box = a.findViewById<CheckBox>(R.id.dormAgreementCheckBox)
        assertFalse(box.isEnabled)
        // Scrolling far past the content's end enables the check box.
        web(a).scrollTo(0, 100000)
        assertTrue(box.isEnabled)
        assertFalse(a.signMenuItem!!.isEnabled)
        box.performClick()
        assertTrue(a.signMenuItem!!.isEnabled)

        shadowOf(a).clickMenuItem(R.id.action_sign)
        val intent = shadowOf(a).nextStartedActivity
        // The agreement screen is paused and stopped, as it would be under the signature screen.
        c.pause().stop()
        val s = Robolectric.buildActivity(SignatureActivity::class.java, intent).setup().get()
        // DOWN goes to the first point, and MOVE and UP go to the second, since minOf(i, 1) * 2
        // gives index 0 and then 2: stroke(10f, 10f, 200f, 150f) draws from (10,10) to (200,150).
        fun stroke(vararg xy: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, act ->
            s.signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, xy[minOf(i, 1) * 2], xy[minOf(i, 1) * 2 + 1], 0))
        }
        // The shadow bitmap's description records drawing calls, so the stroke's end point appears
        // in it while the stroke is kept.
        fun drawn() = shadowOf(s.signatureView.signatureBitmap).description
        stroke(10f, 10f, 200f, 150f)
        assertTrue(drawn(), drawn().contains("200.0,150.0"))
        shadowOf(s).clickMenuItem(R.id.action_clear)
        assertFalse(drawn().contains("200.0,150.0"))
        stroke(20f, 30f, 120f, 90f)
        shadowOf(s).clickMenuItem(R.id.action_save)
        assertTrue(s.isFinishing)
        val png = Coordinator.signature!!
        // The saved signature must start with the PNG file signature bytes.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))

        // Restarting reloads the asset page; onPageFinished then puts the signature in as a Base64
        // PNG data URL, encoded with the same Base64.DEFAULT flags.
        c.restart().resume()
        assertEquals(asset, lastUrl(a))
        a.viewModel.webViewClient.onPageFinished(web(a), asset)
        assertTrue(lastUrl(a).contains("getElementById('signature').innerHTML"))
        assertTrue(lastUrl(a).contains("data:image/png;base64,${Base64.encodeToString(png, Base64.DEFAULT)}"))
    }

    @Test
    fun signedAgreementIsUploadedAsPdf() {
        val c = open(employee("B223456789", "陳小華"))
        val a = c.get()
        idleUntil { lastUrl(a).contains("dormAddr") }
        Coordinator.signature = byteArrayOf(1)
        // The stop and restart cycle mirrors a return from the signature screen, after which PDF
        // is enabled.
        c.pause().stop().restart().resume()
        assertTrue(a.pdfMenuItem!!.isEnabled)
        val bytes = pdf()
        swapPage(a).print = PdfPages(bytes)
        shadowOf(a).clickMenuItem(R.id.action_pdf)
        idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.dormitory_agreement_upload_success) }
        // single fails unless exactly one cached agreement PDF exists.
        val name = a.cacheDir.list()!!.single { it.startsWith("DormitoryAgreement-") && it.endsWith(".pdf") }
        assertArrayEquals(bytes, File(a.cacheDir, name).readBytes())
        // The copy received under stubs/run/uploads/dormitory must match the same bytes.
        assertArrayEquals(bytes, File("stubs/run/uploads/dormitory/$name").readBytes())
        // No dialog is left showing, so the loading one was hidden.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun failedWriteOrUploadHidesLoadingAndShowsError() {
        val a = open(null).get()
        // Calling saveWebViewAsPdf2 directly with a failing layout must replace the loading dialog
        // with the layout error.
        a.saveWebViewAsPdf2(a, PageView(a).apply { print = PdfPages(null) }, "failed.pdf")
        assertOnlyError("layout failed")

        val shown = dialog().apply { dismiss() }
        // A valid PDF with nobody signed in gets the same error as the disabled account in
        // errorAnswersShowTheirDialog.
        a.saveWebViewAsPdf2(a, PageView(a).apply { print = PdfPages(pdf()) }, "no-resident.pdf")
        awaitError(shown)
        assertOnlyError("查無住宿資料")
    }

    @Test
    fun upArrowAndBackCloseTheScreen() {
        val a = open(null).get()
        shadowOf(a).clickMenuItem(android.R.id.home)
        assertTrue(a.isFinishing)
        val b = open(null).get()
        b.onBackPressedDispatcher.onBackPressed()
        assertTrue(b.isFinishing)
    }

    @Test
    fun pdfViewerShowsErrorForMissingFile() {
        val from = launcher()
        Coordinator.openPdfViewer(from, "同意書", Uri.fromFile(File(app.cacheDir, "missing.pdf")))
        val v = Robolectric.buildActivity(PDFViewer::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertEquals("同意書", v.title.toString())
        // A file URI to a missing file shows an error dialog, and the title extra becomes the
        // screen title.
        assertTrue(message().contains("File does not exists"))

        Coordinator.openPdfViewer(from, "同意書", Uri.parse("content://org.renmevik.none/agreement.pdf"))
        val shown = dialog()
        Robolectric.buildActivity(PDFViewer::class.java, shadowOf(from).nextStartedActivity).setup()
        // A content URI that can't be opened shows a new dialog, not the earlier one.
        assertTrue(dialog() !== shown && dialog().isShowing)
    }
}
