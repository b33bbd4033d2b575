/*
 * Entry screen that collects login data from an external portal app and then hands off to the
 * upload screen. On creation it opens the user database and prepares the upload table. The button
 * starts the portal login, while the floating button goes straight to upload. Login data comes
 * either in the launching intent, read in onStart, or in the portal's reply, read in
 * onActivityResult. Both paths use parseLoginInfo, and once a token is set the upload screen
 * starts and this activity finishes.
 */
package org.renmevik.imageupload

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import net.sqlcipher.database.SQLiteDatabase

import org.renmevik.M16.M16_I01_Activity
import org.renmevik.M16.UploadDBHelper
import org.renmevik.dataclass.MyDB
import org.renmevik.dataclass.MyKey
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private val TAG = "MainActivity"
    /**
     * Request code that onActivityResult matches to recognise the portal's login reply.
     */
    private val loginRequestCode = 2011
    private var token: String? = null
    private var locID: String? = null
    private var name: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imageupload_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            startUploadActivity()
        }

        val myKey = MyKey.getInstance(this)
        val myDB: MyDB = MyDB.getInstance(myKey.key, this)
        val db: SQLiteDatabase = myDB.userDB

        // 確保上傳用的資料表已建立
        UploadDBHelper.createSQLiteTable(db)

        findViewById<AppCompatButton>(R.id.mainLogin).setOnClickListener {
            startLogin()
        }
    }

    override fun onStart() {
        super.onStart()

        // Without write storage permission, the login check is put off: the permission is
        // requested and onStart returns before any token is read.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 123)
            return
        }

        // The launching intent may already carry login data; if it holds a token, the upload
        // screen opens at once.
        parseLoginInfo(intent)
        token?.let {
            startUploadActivity()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Replies with no data intent are ignored, so any earlier login values stay as they were.
        if (requestCode == loginRequestCode && data != null) {
            parseLoginInfo(data)
            token?.let {
                startUploadActivity()
            }
        }
    }

    /**
     * Reads the userInfo JSON extra into name and locID and shows the raw JSON as the welcome
     * text; a parse failure or missing key is logged and the rest is skipped. The token is read
     * separately, so it is replaced even when userInfo is absent or invalid, and becomes null if
     * the token extra is missing.
     */
    private fun parseLoginInfo(intent: Intent) {
        val userInfo = intent.getStringExtra("userInfo")
        userInfo?.let {
            try {
                val json = JSONObject(it)
                name = json.getString("HISAccount")
                locID = json.getString("LocID")

                findViewById<AppCompatTextView>(R.id.mainWelcome).text = it
            } catch (e: Exception) {
                Log.e(TAG, "parse user info", e)
            }
        }

        token = intent.getStringExtra("token")
    }

    private fun startLogin() {
        // Implicit intent for the portal's login action; if no installed app handles it,
        // startActivityForResult throws and the exception message is shown in a dialog.
        val intent = Intent("com.cgmh.Login", Uri.parse("cgmh-portal://login"))
        try {
            startActivityForResult(
                intent,
                loginRequestCode
            )
        } catch (e: Exception) {
            Log.e(TAG, "start portal", e)
            AlertDialog.Builder(this)
                .setMessage(e.message)
                .show()
        }
    }

    private fun startUploadActivity() {
        val intent = Intent(this, M16_I01_Activity::class.java)
        // The hospital extra falls back to "1" when no LocID was parsed.
        intent.putExtra("hospital", locID ?: "1")
        startActivity(intent)
        // Finishing removes this screen, so pressing back from the upload screen does not return
        // here.
        finish()
    }
}
