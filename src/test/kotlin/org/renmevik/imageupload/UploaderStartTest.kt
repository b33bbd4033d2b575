/*
 * Builds the uploader's MainActivity under Robolectric and checks what setup leaves behind: a
 * non-empty key and an upload table with no rows. It then checks that the fab and a login result
 * each start M16_I01_Activity, but with the hospital taken from different sources.
 */
package org.renmevik.imageupload

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.M16.M16_I01_Activity
import org.renmevik.M16.UploadDBHelper
import org.renmevik.dataclass.MyDB
import org.renmevik.dataclass.MyKey
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UploaderStartTest {
    @Before
    fun reset() {
        // Both singletons are cleared before each test, so the non-empty key and the empty table
        // asserted below can only come from this test's own setup.
        MyKey.mInstance = null
        MyDB.mInstance = null
    }

    /** Job 16: the upload DB and table open; the fab and a portal login result go on with the hospital. */
    @Test
    fun opensDbAndGoesOnWithLoginHospital() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(MyKey.mInstance.key.isNotEmpty())
        assertEquals(0, UploadDBHelper.customQuery(MyDB.mInstance.userDB, null, null).size)
        val shadow = shadowOf(activity)
        // Nothing is started during setup, so each later nextStartedActivity call pops exactly the
        // intent that one click or result produced.
        assertEquals(null, shadow.nextStartedActivity)

        activity.findViewById<View>(R.id.fab).performClick()
        val byFab = shadow.nextStartedActivity
        assertEquals(M16_I01_Activity::class.java.name, byFab.component!!.className)
        // The fab sends hospital "1", while the login path below sends the LocID "3" from
        // userInfo, so the two checks tell the two sources apart.
        assertEquals("1", byFab.getStringExtra("hospital"))

        activity.findViewById<View>(R.id.mainLogin).performClick()
        val login = shadow.nextStartedActivityForResult
        assertEquals("com.cgmh.Login", login.intent.action)
        assertEquals("cgmh-portal://login", login.intent.dataString)
        val info = """{"HISAccount":"nurse01","IDNO":"B223456789","LocID":"3","IsDoctor":"N"}"""
        // The reply goes to the same intent the login was started with, carrying a token and a
        // userInfo JSON string as extras.
        shadow.receiveResult(login.intent, Activity.RESULT_OK,
            Intent().putExtra("token", "stub-token.nurse01.ab12").putExtra("userInfo", info))
        val upload = shadow.nextStartedActivity
        assertEquals(M16_I01_Activity::class.java.name, upload.component!!.className)
        assertEquals("3", upload.getStringExtra("hospital"))
        // Once it has handed off to the upload screen, the activity finishes itself.
        assertTrue(activity.isFinishing)
    }
}
