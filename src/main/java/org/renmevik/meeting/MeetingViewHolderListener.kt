package org.renmevik.meeting

import org.renmevik.model.Meeting

/**
 * Receives the meeting whose row's cancel button was tapped.
 */
interface MeetingViewHolderListener {
    /**
     * Only called for meetings not yet cancelled, because the button is disabled for the rest.
     */
    fun onClickCancelMeeting(meeting: Meeting)
}
