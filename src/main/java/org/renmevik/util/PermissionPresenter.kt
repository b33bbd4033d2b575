/*
 * Checks a runtime permission chosen by request code and either reports an already-granted
 * permission straight to the view or asks the system for it through the hosting Activity. Codes
 * 777, 0 and 888 concern the camera, requested together with external storage writes; 999 concerns
 * reading images, using READ_MEDIA_IMAGES on API 33 and up, READ_EXTERNAL_STORAGE on API 23 to 32,
 * and no check below that. When the system is asked, the answer arrives in the Activity's
 * onRequestPermissionsResult with the same request code, not here. The context is held weakly, so
 * nothing happens once it has been collected.
 */
package org.renmevik.util

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class PermissionPresenter (
    private val wContext : WeakReference<Context>,
    private val view : GeneralContract.PermissionView
) {
    fun requestCameraPermission(requestCode : Int) {
        // Any request code other than 777, 0, 888 or 999 is ignored without a callback.
        when(requestCode) {
            777, 0, 888-> {
                // Only the CAMERA check decides the granted path; WRITE_EXTERNAL_STORAGE is just
                // added to the same prompt.
                wContext.get()?.let { context ->
                    if(ContextCompat.checkSelfPermission(context, CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        view.permissionGranted(requestCode)
                    } else {
                        (context as? Activity)?.let { ActivityCompat.requestPermissions(it, arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE), requestCode) }
                    }
                }
            }
            999-> {
                // A non-Activity context cannot show the permission prompt, so in that case the
                // call ends without any callback.
                wContext.get()?.let { context ->
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if(ContextCompat.checkSelfPermission(context, READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                            view.permissionGranted(requestCode)
                        } else {
                            (context as? Activity)?.let { ActivityCompat.requestPermissions(it, arrayOf(READ_MEDIA_IMAGES), requestCode) }
                        }
                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            view.permissionGranted(requestCode)
                        } else {
                            (context as? Activity)?.let { ActivityCompat.requestPermissions(it, arrayOf(READ_EXTERNAL_STORAGE), requestCode) }
                        }
                    } else {
                        // Below API 23 permissions are granted at install time, so the view is
                        // notified at once.
                        view.permissionGranted(requestCode)
                    }
                }
            }
        }
    }
}
