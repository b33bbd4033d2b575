/*
 * Read by checkUpdate from the reply's result object with Gson.
 */
package org.renmevik.model

data class CheckUpdate(
    val verNo: Int,
    val isCritical: Boolean,
    val isShowNotice: Boolean
)
