/*
 * Base activity that hides the action bar, wires a custom header with title and back button when
 * the layout has one, reads hospital extras from the intent and routes runtime permission outcomes
 * to one doAction hook. Subclasses call permissionPresenter.requestCameraPermission, which either
 * reaches permissionGranted directly or ends in onRequestPermissionsResult; on success both lead
 * to doAction with the original request code. On a denial where the system still allows a
 * rationale, a dialog offers to open the app's settings page.
 */
package org.renmevik.util.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import java.util.Arrays
import org.renmevik.imageupload.R
import org.renmevik.util.GeneralContract
import org.renmevik.util.PermissionPresenter

@SuppressLint("Registered")
open class AppCompatActivityParent : AppCompatActivity(), GeneralContract.PermissionView {
    companion object {
        private const val TAG = "AppCompatActivityParent"
    }
    /**
     * Created in onCreate with a weak reference to this activity and this activity as the callback
     * view, so it must not be used before onCreate.
     */
    lateinit var permissionPresenter: PermissionPresenter
    var headerTitle : TextView? = null
    var backbutton : View? = null
    /**
     * lateinit: reading hospitalID or hospitalName before bindData has found intent extras throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hospitalID : String
    lateinit var hospitalName : String
    lateinit var context : Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        context = this
        permissionPresenter = PermissionPresenter(WeakReference(this),this)
    }

    /**
     * Not called by this class; subclasses call it. Missing keys become empty strings, e.g. no
     * "hospital" extra gives hospitalID == "".
     */
    open fun bindData() {
        intent?.let {
            val extras : Bundle? = it.extras
            extras?.let {
                hospitalID = it.getString("hospital", "")
                hospitalName = it.getString("hospitalName", "")
                Log.d(TAG, "MyAppCompatActivity hospitalID ${hospitalID}")
                Log.d(TAG, "MyAppCompatActivity hospitalName ${hospitalName}")
            }
        }
    }

    /**
     * A resource id of 0 or less clears the title; with no header in the layout nothing changes.
     */
    fun setHeaderBar(resource : Int) {
        if(findHeaderView()) {
            headerTitle?.let {
                if (resource > 0) {
                    it.setText(resource)
                } else {
                    it.text = ""
                }
            }
        }
    }

    /**
     * Returns true when the layout has a view with id header; the title view must then be a
     * TextView or the cast throws, and a back view, if present, finishes the activity.
     */
    fun findHeaderView() : Boolean {
        return if(findViewById<View>(R.id.header)!=null) {
            headerTitle = findViewById<View>(R.id.title) as TextView
            backbutton = findViewById<View>(R.id.back)
            backbutton?.let {
                it.setOnClickListener {
                    finish()
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * The positive button opens this app's system settings details page so the user can grant the
     * permission by hand.
     */
    fun showPermissionDialog(requestCode: Int) {
        val dialog = AlertDialog.Builder(this)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.sure) { dialog, _ -> // Send the user to the settings page to change permission
                val intent : Intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.parse("package:$packageName")
                Log.d(TAG, "intent.data=${intent.data}")
                intent.putExtra("cmp", "com.android.settings/.applications.InstalledAppDetails")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivity(intent)
                dialog.dismiss()
            }
        // Codes 0 and 888 name the camera and 999 storage in the message; any other code shows the
        // dialog with no message.
        when(requestCode) {
            0, 888 -> {
                dialog.setMessage(getString(R.string.PERMISSION_MESSAGE, getString(R.string.PERMISSION_CAMERA)))
            }
            999 -> {
                dialog.setMessage(getString(R.string.PERMISSION_MESSAGE, getString(R.string.PERMISSION_STORAGE)))
            }
        }
        dialog.show()
    }

    /**
     * Hook for subclasses, called with the request code once its permission is available; does
     * nothing by default.
     */
    open fun doAction(requestCode : Int) {

    }

    override fun permissionGranted(requestCode: Int) {
        // Only 777, 0 and 999 are forwarded here; any other code, 888 included, gets no action on
        // this path.
        when(requestCode){
            777,0 -> {
                doAction(requestCode)
            }
            999 -> {
                doAction(requestCode)
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult permissions=${Arrays.toString(permissions)} grantResults=${Arrays.toString(grantResults)}")
        // Only the four codes used by PermissionPresenter are handled, and only the first result
        // is read; for the camera request that is CAMERA, since it is listed first.
        if(requestCode == 777 || requestCode == 0 || requestCode == 888 || requestCode == 999) {
            // An empty result array means the request was interrupted, so nothing is done.
            if (grantResults.isNotEmpty()) {
                when (grantResults[0]) {
                    PackageManager.PERMISSION_GRANTED -> {
                        doAction(requestCode)
                    }
                    PackageManager.PERMISSION_DENIED -> {
                        // When the system reports that no rationale should be shown, the denial
                        // ends here without a dialog.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            showPermissionDialog(requestCode)
                        }
                    }
                }
            }
        }
    }
}
