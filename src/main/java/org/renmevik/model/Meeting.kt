/*
 * One queryMeetingList row; isCancelled disables the row's cancel button.
 */
package org.renmevik.model

data class Meeting(
    val id: String,
    val title: String,
    val dateTime: String,
    val url: String,
    val isCancelled: Boolean
)
