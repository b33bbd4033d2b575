/*
 * Robolectric tests of the upload screen that start M16_I01_Activity with hospital "3" and an
 * account, then drive its fragment through scanning, the code lookup, taking photos and album
 * uploads. The top-level helpers build real JPEG files, rows for the upload DB and extra readers,
 * and the tests in this package share them. Started services are read back in order from the
 * application shadow, and the tests check their FilePath, MyAction and patient extras. The tests
 * that wait on background work either idle AsyncTask's pool and the main looper or capture the
 * pool's runnables and run them by hand.
 */
package org.renmevik.M16

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.google.android.material.R as MR
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Random
import java.util.concurrent.ThreadPoolExecutor
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.M16.M16_Fragment.F_F16_Action_List
import org.renmevik.M16.M16_Model.SharedData
import org.renmevik.dataclass.MyDB
import org.renmevik.dataclass.MyKey
import org.renmevik.idleUntil
import org.renmevik.imageupload.R
import org.renmevik.util.CCallWebServices
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * Read on each access, so it always gives the current test's application.
 */
internal val app get() = RuntimeEnvironment.getApplication()

/** A real JPEG of random pixels. */
internal fun jpeg(name: String, w: Int = 64, h: Int = 48): File {
    val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val random = Random()
    // nextInt(0x1000000) spans every 24-bit RGB value, from 0 to 0xFFFFFF.
    for (y in 0 until h) for (x in 0 until w) image.setRGB(x, y, random.nextInt(0x1000000))
    // also returns the file after ImageIO has written it into filesDir.
    return File(app.filesDir, name).also { ImageIO.write(image, "jpg", it) }
}

/** The upload DB with its table (as MainActivity or checkFile leave it). */
internal fun userDb() = MyDB.getInstance(MyKey.getInstance(app).key, app).userDB.also { UploadDBHelper.createSQLiteTable(it) }

/**
 * Missing extras come back as null, and the list keeps the order of the keys, so it compares
 * directly with an expected list.
 */
internal fun Intent.texts(vararg keys: String) = keys.map { getStringExtra(it) }

/**
 * Uses columns checkFile reads. Hospital "2" and account B223456789 differ from the screen's "3"
 * and A123456789, which shows that a retry takes the row's values and not the screen's.
 */
internal fun leftover(file: File, pat: String) = ContentValues().apply {
    put("account", "B223456789"); put("hospitalID", "2"); put("patNumber", pat)
    put("filePath", file.path); put("fileName", file.name)
}

/**
 * Compared with the MyAction extra of the services the screen starts.
 */
internal const val PRE = "Pre.File.Upload.Again"
internal const val READY = "Ready.File.Upload.Again"

@RunWith(RobolectricTestRunner::class)
class M16ActionListTest {
    @Before
    fun reset() {
        MyKey.mInstance = null
        MyDB.mInstance = null
    }

    private fun launch(permission: String): M16_I01_Activity {
        // Grants just the permission that the test's action needs.
        shadowOf(app).grantPermissions(permission)
        val intent = Intent(app, M16_I01_Activity::class.java).putExtra("hospital", "3").putExtra("account", "A123456789")
        // setup() takes the activity to resumed, so the fragment and its list are in place when
        // this returns.
        return Robolectric.buildActivity(M16_I01_Activity::class.java, intent).setup().get()
    }

    /**
     * Clicks the list row at that position with its own child view. Position 1 is the row whose
     * label the first test checks.
     */
    private fun click(f: F_F16_Action_List, position: Int) =
        f.listView.performItemClick(f.listView.getChildAt(position), position, position.toLong())

    /**
     * Reads the text the fragment's current Snackbar shows.
     */
    private fun snack(f: F_F16_Action_List) =
        f.mSnackbar.view.findViewById<TextView>(MR.id.snackbar_text).text.toString()

    /**
     * nextStartedService removes what it returns, and the sequence ends at the first null. A later
     * call therefore sees only services started since the previous one.
     */
    private fun services() = generateSequence { shadowOf(app).nextStartedService }.toList()

    /**
     * Taps the scan image and answers the scanner with RESULT_OK and a CODE_39 result. It returns
     * the scanner intent so the caller can check its target and formats.
     */
    private fun scan(a: M16_I01_Activity, code: String): Intent {
        a.fragment.img.performClick()
        val scanner = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(scanner.intent, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "CODE_39"))
        return scanner.intent
    }

    /**
     * Waits until AsyncTask's pool has finished every task it was given, then runs the main looper
     * so the posted results are delivered.
     */
    private fun idleLookups() {
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        idleUntil { pool.completedTaskCount == pool.taskCount }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Job 17 */
    @Test
    fun scannedCodeIsLookedUpIntoChartNumber() {
        val a = launch(Manifest.permission.CAMERA)
        val f = a.fragment
        // Checks the label of the second row.
        assertEquals("相簿上傳", f.listView.getChildAt(1).findViewById<TextView>(R.id.txtListItem).text.toString())
        assertEquals(2, f.mSpinner.selectedItemPosition)
        assertEquals("3", f.hospitalID)

        // The code is 14 characters, the length the next test shows is needed for a lookup.
        val scanner = scan(a, "Q2024010100001")
        assertEquals(CaptureActivity::class.java.name, scanner.component!!.className)
        // The scanner is asked for both Code 39 and QR codes.
        assertEquals("CODE_39,QR_CODE", scanner.getStringExtra(Intents.Scan.FORMATS))
        // The lookup finishes off the main thread; the scanned code ends up as chart number
        // 12345678.
        idleUntil { f.et_pat.text.toString() == "12345678" }
    }

    /** The 14-character rule; WS311's null answer and its error (the "Network" alert). */
    @Test
    fun onlyFourteenCharacterCodesAreLookedUp() {
        val a = launch(Manifest.permission.CAMERA)
        val f = a.fragment
        // An 8-character code is not looked up and stays as scanned.
        scan(a, "23456789") // the server rejects an SQO not 14 long: a lookup would alert
        idleLookups()
        assertEquals("23456789", f.et_pat.text.toString())
        // A 14-character code whose lookup answers null also stays as scanned, and no dialog
        // appears.
        scan(a, "Q2099123199999")
        idleLookups()
        assertEquals("Q2099123199999", f.et_pat.text.toString())
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        scan(a, "Q202401010000 ") // Code 39 has spaces; the server trims it to 13 and rejects it
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // A failed lookup shows an alert with this title and the service name at the start of its
        // message.
        assertEquals("Network", shadowOf(alert).title.toString())
        assertTrue(shadowOf(alert).message.toString().startsWith("WS311: "))
        alert.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing the alert leaves the chart-number field empty.
        assertEquals("", f.et_pat.text.toString())
    }

    /** A lookup that fails after the screen was left shows nothing (and does not crash). */
    @Test
    fun lookupFailingAfterScreenLeftShowsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // No account extra here, so the activity falls back to an empty account.
        val controller = Robolectric.buildActivity(M16_I01_Activity::class.java,
            Intent(app, M16_I01_Activity::class.java).putExtra("hospital", "3")).setup()
        val lookups = mutableListOf<Runnable>()
        // Task runnables are collected instead of run, which holds the lookup until the screen is
        // gone.
        ShadowPausedAsyncTask.overrideExecutor { lookups += it }
        scan(controller.get(), "Q202401010000 ")
        controller.pause().stop().destroy()
        // single() also asserts that the scan queued exactly one task.
        lookups.single().run()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /** WS311-style replies: numbers, booleans and arrays of plain values are read like strings. */
    @Test
    fun replyFieldsOfEveryTypeAreRead() {
        // The reply mixes a string, a number, a boolean and an array holding both kinds of value.
        val reply = JSONObject("""{"isSuccess":"Y","count":2,"ok":true,"tags":["a",1],"resultList":[{"CHTNO":"12345678"}]}""")
        fun field(name: String) = CCallWebServices.getObjectFromJson(reply, name)
        // Strings and primitives come back as their own values, and an array comes back as JSON
        // text.
        assertEquals(listOf("Y", 2, true, """["a",1]"""), listOf(field("isSuccess"), field("count"), field("ok"), field("tags").toString()))
    }

    /** Job 18 */
    @Test
    fun takePhotosOffersLeftoversThenOpensCamera() {
        val a = launch(Manifest.permission.CAMERA)
        val f = a.fragment
        // With no chart number, the row only shows the field's hint in the Snackbar and starts
        // nothing.
        click(f, 0)
        assertEquals(f.et_pat.hint.toString(), snack(f))
        assertNull(shadowOf(a).nextStartedActivity)

        val left = jpeg("IMG_left.jpg")
        UploadDBHelper.insertUpdate(userDb(), leftover(left, "87654321"))
        // This row names a file that was never written. checkFile drops rows whose file no longer
        // exists, so only the first row is offered.
        UploadDBHelper.insertUpdate(userDb(), leftover(File(app.filesDir, "IMG_gone.jpg"), "87654321"))
        f.et_pat.setText("12345678")
        // The offer dialog appears once the leftover check finishes in the background.
        click(f, 0)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.Upload_Msg_02), shadowOf(offer).message.toString())
        // Accepting the offer restarts the leftover uploads before the camera opens.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val started = services()
        val again = started.filter { it.hasExtra(SharedData.FilePath) }
        // Only the existing file is sent again.
        assertEquals(listOf(left.path), again.map { it.getStringExtra(SharedData.FilePath) })
        assertEquals(listOf("2", "B223456789", "87654321"), again[0].texts("HospitalID", "IDNumber", "PatNumber"))
        // Flag 0 keeps the file for another offer if this try fails too.
        assertEquals(0, again[0].getIntExtra("UploadFlag", -1))
        // The batch ends with the ready action.
        assertEquals(READY, started.last().getStringExtra(SharedData.MyAction))

        val camera = shadowOf(a).nextStartedActivity
        assertEquals(M16_CameraView::class.java.name, camera.component!!.className)
        // The camera gets the screen's chart number, account and hospital, not the leftover row's.
        assertEquals(listOf("12345678", "A123456789", "3"), camera.texts("PatNumber", "IDNumber", "HospitalID"))
        Robolectric.buildActivity(M16_CameraView::class.java, camera).setup() // no camera here; must not crash
    }

    /** Job 19 */
    @Test
    fun albumPicksAreEachUploaded() {
        // Marks external storage as mounted, which hasSdcard tests for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val a = launch(Manifest.permission.READ_MEDIA_IMAGES)
        val f = a.fragment
        f.et_pat.setText("12345678")
        click(f, 1)
        val pick = shadowOf(a).nextStartedActivityForResult
        val pictures = listOf(jpeg("a.jpg").readBytes(), jpeg("b.jpg").readBytes())
        // Content URIs make getPath copy each picture into a cache file, so the test compares
        // bytes rather than paths.
        val uris = pictures.indices.map { Uri.parse("content://media/external/images/media/${it + 1}") }
        uris.forEachIndexed { i, uri -> shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(pictures[i])) }
        // A multiple pick comes back as ClipData with one item per picture.
        val clip = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })

        val started = services()
        // The pre action is sent before any upload.
        assertEquals(PRE, started.first().getStringExtra(SharedData.MyAction))
        val uploads = started.filter { it.hasExtra(SharedData.FilePath) }
        // Each upload file holds the bytes of its picture, in pick order.
        assertEquals(pictures.map { it.toList() }, uploads.map { File(it.getStringExtra(SharedData.FilePath)!!).readBytes().toList() })
        uploads.forEach { assertEquals(listOf("3", "A123456789", "12345678"), it.texts("HospitalID", "IDNumber", "PatNumber")) }
        assertEquals(READY, started.last().getStringExtra(SharedData.MyAction))
        // The Snackbar message is the one shown after every pick has been handed over.
        assertEquals(app.getString(R.string.Upload_Msg_03), snack(f))

        click(f, 1)
        val cancelled = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        // A cancelled pick still sends the pre and ready actions, with no uploads between them.
        assertEquals(listOf(PRE, READY), services().map { it.getStringExtra(SharedData.MyAction) })
    }
}
