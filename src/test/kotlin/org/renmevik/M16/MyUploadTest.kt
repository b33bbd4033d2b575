/*
 * Robolectric tests of the MyUpload service, its presenter, its web call and its database helpers.
 * Service tests start the service with the PRE action, which holds uploads, then queue upload
 * intents and send READY. They wait by idling the main looper until the notification text reaches
 * Upload_Status_03, then check the notification title, the files under stubs/run/uploads and the
 * kept row. Row writes run on AsyncTask.SERIAL_EXECUTOR, so drainDbTasks must run before rows are
 * read.
 */
package org.renmevik.M16

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteCursor
import android.os.AsyncTask
import android.os.Looper
import java.io.File
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.M16.M16_Model.SharedData
import org.renmevik.M16.M16_Model.UploadResult
import org.renmevik.M16.M16_Presenter.IProgressListener
import org.renmevik.M16.M16_Presenter.MyUploadPresenter
import org.renmevik.dataclass.MyDB
import org.renmevik.dataclass.MyKey
import org.renmevik.idleUntil
import org.renmevik.imageupload.R
import org.renmevik.util.CCommon
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MyUploadTest {
    @Before
    fun reset() {
        // Clearing the cached instances makes each test open keys and databases for its own
        // application rather than reuse ones built in an earlier test.
        MyKey.mInstance = null
        MyDB.mInstance = null
    }

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Reads a text extra of notification id 0, or null if that notification or extra is absent.
     */
    private fun shown(key: String) = notifications.getNotification(0)?.extras?.getCharSequence(key)?.toString()

    private fun upload(pat: String, flag: Int, file: File) = Intent(app, MyUpload::class.java)
        .putExtra(SharedData.FilePath, file.path).putExtra("HospitalID", "1")
        .putExtra("IDNumber", "A123456789").putExtra("PatNumber", pat).putExtra("UploadFlag", flag)

    private fun action(name: String) = Intent(app, MyUpload::class.java).putExtra(SharedData.MyAction, name)

    /** Lets the DB tasks MyUpload queued on the serial executor finish. */
    private fun drainDbTasks() {
        // The serial executor runs tasks one at a time in submission order, so once this latch
        // task runs, every DB task queued before it has finished; idling the main looper then runs
        // anything those tasks posted back.
        val done = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Tests take this status text as the sign that the queued uploads have all been handled.
     */
    private fun finished() = shown(Notification.EXTRA_TEXT) == app.getString(R.string.Upload_Status_03)

    /** Job 20: held by "Pre" until "Ready", sent, received, its kept row removed; dismissing stops the service. */
    @Test
    fun uploadReachesServiceAndDismissStops() {
        val file = jpeg("IMG_job20.jpg")
        // The row exists before sending so the test can see it removed after a successful upload.
        UploadDBHelper.insertUpdate(userDb(), leftover(file, "12345678"))
        // The bytes the server should store: the Base64 picture decoded with the MIME decoder,
        // which skips line separators.
        val sent = Base64.getMimeDecoder().decode(CCommon.base64Picture(file.path, 1280, true))
        // Two seconds of slack for coarse lastModified times; received files older than this came
        // from earlier runs and are ignored.
        val since = System.currentTimeMillis() - 2000
        val controller = Robolectric.buildService(MyUpload::class.java, action(PRE)).create().startCommand(0, 1)
        controller.withIntent(upload("12345678", 0, file)).startCommand(0, 2)
        drainDbTasks()
        // While PRE holds the upload, its row is marked Flag_Thread_Pool.
        assertEquals(SharedData.Flag_Thread_Pool, UploadDBHelper.query(userDb(), file.name)!!.getAsInteger("flag"))
        controller.withIntent(action(READY)).startCommand(0, 3)
        idleUntil(60000) { finished() }
        // The number in parentheses counts failures: 0 here, 1 in failedUploadIsKeptForRetry.
        assertTrue(shown(Notification.EXTRA_TITLE)!!.startsWith("1 of 1(失敗 0)"))
        val received = File("stubs/run/uploads/pictures/12345678").listFiles()!!
        assertTrue(received.any { it.lastModified() >= since && it.readBytes().contentEquals(sent) })
        // Removing the row after success is queued on the serial executor, so drain again before
        // checking.
        drainDbTasks()
        assertNull(UploadDBHelper.query(userDb(), file.name))

        // Sending the delete intent acts as the user dismissing the notification; after idling,
        // the service must have stopped itself and cleared it.
        notifications.getNotification(0).deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertEquals(0, notifications.size())
    }

    /** A failed UploadFlag 0 upload is counted and kept idle (what the take-photos check offers). */
    @Test
    fun failedUploadIsKeptForRetry() {
        val file = jpeg("IMG_failed.jpg")
        userDb()
        // Patient number 99999999 makes the upload fail; with UploadFlag 0 the failure is kept as
        // a row.
        Robolectric.buildService(MyUpload::class.java, upload("99999999", 0, file)).create().startCommand(0, 1)
        idleUntil(60000) { finished() }
        assertTrue(shown(Notification.EXTRA_TITLE)!!.startsWith("1 of 1(失敗 1)"))
        drainDbTasks()
        val row = UploadDBHelper.query(userDb(), file.name)!!
        // The flag is read as a string, so the stored 0 compares as "0".
        assertEquals(listOf(file.path, "99999999", "0"), listOf("filePath", "patNumber", "flag").map { row.getAsString(it) })
        assertTrue(row.getAsString("memo").contains("查無病歷號"))
    }

    /** The 300-task limit: at most 300 uploads wait (here held by "Pre"); a further one is dropped. */
    @Test
    fun atMost300UploadsWait() {
        val file = jpeg("IMG_queue.jpg")
        userDb()
        val controller = Robolectric.buildService(MyUpload::class.java, action(PRE)).create().startCommand(0, 1)
        val service = controller.get()
        // 301 uploads: one is taken by the worker PRE holds and 300 wait in the queue.
        for (id in 2..302) controller.withIntent(upload("99999999", 1, file)).startCommand(0, id)
        assertEquals(300, service.queueSize)
        controller.withIntent(upload("99999999", 1, file)).startCommand(0, 303)
        val pool = service.threadPoolExecutor
        // The 302nd upload is dropped, so taskCount stays at 301: 300 queued plus the one taken by
        // a worker.
        assertEquals(301L, pool.taskCount)

        // Destroying the service and then sending READY lets held workers end; awaitTermination
        // returns true only once the pool is shut down and idle, and draining keeps late DB tasks
        // out of the next test.
        controller.destroy()
        service.action(READY)
        assertTrue(pool.awaitTermination(60, TimeUnit.SECONDS))
        drainDbTasks()
    }

    /** The chunked progress adds up to the request size MyUpload measures. */
    @Test
    fun progressChunksAddUpToRequestSize() {
        // A 1600x1200 image gives a request large enough to span more than one chunk.
        val file = jpeg("IMG_big.jpg", 1600, 1200)
        val chunks = mutableListOf<Int>()
        // Each onUpdate value is appended and the test sums them, so each value is one chunk's
        // size rather than a running total.
        WebService_M16(app).WS75("1", "A123456789", "99999999", file.path, 1, "TASK_0", object : IProgressListener {
            override fun onUpdate(accumulationSize: Int) { chunks += accumulationSize }
            override fun onComplete(uploadResult: UploadResult) {}
        })
        val size = WebService_M16.getEnvelopeLength(app, "WS75", "1", "A123456789", "99999999",
            CCommon.base64Picture(file.path, 1280, true), "TASK_0")
        assertTrue(chunks.size >= 2)
        // All chunks but the last are exactly 131070 bytes, and together they equal the measured
        // envelope: a 300000-byte envelope would give 131070, 131070 and 37860.
        assertTrue(chunks.dropLast(1).all { it == 131070 })
        assertEquals(size, chunks.sum())
    }

    /** afterThreadFinish's flags; UploadDBHelper replaces rows by fileName and deletes them. */
    @Test
    fun afterThreadFinishKeepsOnlyFailedFlag0() {
        val file = jpeg("IMG_flags.jpg")
        val presenter = MyUploadPresenter(null)
        fun finish(flag: Int, ok: Boolean, msg: String) = presenter.afterThreadFinish(app, UploadResult().also {
            it.hospitalID = "1"; it.useridno = "A123456789"; it.ptchtno = "12345678"
            it.filePath = file.path; it.flag = flag; it.isOK = ok; it.msg = msg
        })
        // A failed flag-1 result leaves no row.
        finish(1, false, "album")
        assertNull(UploadDBHelper.query(userDb(), file.name))
        // Two failures of the same file leave one row holding the later memo, since rows are
        // replaced by fileName.
        finish(0, false, "first")
        finish(0, false, "second")
        val rows = UploadDBHelper.customQuery(userDb(), null, null)
        assertEquals(listOf("second"), rows.map { it.getAsString("memo") })
        finish(0, true, "")
        assertNull(UploadDBHelper.query(userDb(), file.name))
    }

    /** Waits until the pool's worker for [file] is held by the "Pre" latch. */
    private fun awaitHeld(file: File) = idleUntil {
        // The held upload shows as a thread named after the file that is in WAITING state.
        Thread.getAllStackTraces().keys.any { it.name == file.name && it.state == Thread.State.WAITING }
    }

    /** A second "Pre" before "Ready", and another task finishing meanwhile, neither strand nor abort the held upload. */
    @Test
    fun heldUploadRunsAfterSecondPreAndAnotherFinish() {
        val file = jpeg("IMG_held.jpg")
        userDb()
        val controller = Robolectric.buildService(MyUpload::class.java, action(PRE)).create().startCommand(0, 1)
        controller.withIntent(upload("99999999", 0, file)).startCommand(0, 2)
        // The second PRE and the simulated finish must arrive while this worker is already
        // waiting.
        awaitHeld(file)
        controller.withIntent(action(PRE)).startCommand(0, 3)
        controller.get().afterExecute(null, null) // another worker's task ends; the queue is empty
        controller.withIntent(action(READY)).startCommand(0, 4)
        idleUntil(30000) { UploadDBHelper.query(userDb(), file.name) != null } // sent, and its failure kept
        drainDbTasks()
    }

    /** Opening the DBs fails once: the next call opens them rather than handing out a half-built instance. */
    @Test
    fun failedOpenIsNotKept() {
        // A directory at the database file's path makes opening it fail.
        val blocker = File(app.filesDir, "Hospital_User.db").apply { delete(); mkdirs() }
        assertThrows(Exception::class.java) { MyDB.getInstance("k", app) }
        blocker.delete()
        // This succeeds once the directory is gone, showing the first failure was not cached.
        assertNotNull(MyDB.getInstance("k", app).userDB)
    }

    /** A row the table refuses is reported and its transaction ended; an empty lookup closes its cursor. */
    @Test
    fun refusedRowIsReportedAndEmptyLookupClosesCursor() {
        val db = userDb()
        // Without account the table refuses the row and insertUpdate returns false.
        val refused = leftover(jpeg("IMG_refused.jpg"), "12345678").apply { remove("account") }
        assertFalse(UploadDBHelper.insertUpdate(db, refused))
        // A query from another thread would block while a transaction stays open on the test
        // thread, so this thread must finish within ten seconds.
        val other = thread(isDaemon = true) { UploadDBHelper.customQuery(db, null, null) }
        other.join(10000)
        assertFalse(other.isAlive)

        val cursors = mutableListOf<SQLiteCursor>()
        // The cursor factory records every cursor SQLCipher creates for this database, so the test
        // can check it was closed.
        val counted = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(File(app.filesDir, "counted.db"), "k") { _, driver, table, query ->
            SQLiteCursor(driver, table, query).also { cursors += it }
        }
        UploadDBHelper.createSQLiteTable(counted)
        assertTrue(UploadDBHelper.customQuery(counted, "fileName = ?", arrayOf("IMG_none.jpg")).isEmpty())
        // Exactly one cursor was made, and the empty lookup closed it.
        assertTrue(cursors.single().isClosed)
    }
}
