/*
 * Groups view-side callback interfaces; PermissionView receives a request code once the matching
 * permission is available.
 */
package org.renmevik.util

interface GeneralContract {
    interface PermissionView {
        fun permissionGranted(requestCode : Int)
    }
}
