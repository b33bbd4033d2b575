/*
 * Small Activity helpers. Two of them show and hide the shared ProgressHUD, and the third posts an
 * error dialog on the UI thread, so it can be called from any thread.
 */
package org.renmevik.extension

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.renmevik.portal.R
import org.renmevik.widget.ProgressHUD

fun Activity.showLoading() {
    ProgressHUD.show(this)
}

fun Activity.hideLoading() {
    ProgressHUD.hide(this)
}

fun Activity.showError(
    title: CharSequence?,
    message: CharSequence?,
    listener: DialogInterface.OnClickListener? = null
) {
    this.runOnUiThread {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, listener)
            .setCancelable(true)
            .create()
            .show()
    }
}
