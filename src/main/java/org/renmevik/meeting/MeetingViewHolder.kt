package org.renmevik.meeting

import androidx.recyclerview.widget.RecyclerView
import org.renmevik.model.Meeting
import org.renmevik.portal.databinding.ListItemMeetingBinding

/**
 * One meeting row: title, date and time, URL, and the cancel button, which hands the bound meeting
 * to the listener. A cancelled meeting can't be cancelled again.
 */
class MeetingViewHolder(
    private val binding: ListItemMeetingBinding,
    private val listener: MeetingViewHolderListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(meeting: Meeting) {
        binding.meetingTitle.text = meeting.title
        binding.meetingTime.text = meeting.dateTime
        binding.meetingUrl.text = meeting.url
        // Disabled for a cancelled meeting, so its click listener never fires.
        binding.meetingCancel.isEnabled = !meeting.isCancelled
        // Set again on every bind, so a recycled row hands over the meeting it now shows.
        binding.meetingCancel.setOnClickListener { listener.onClickCancelMeeting(meeting) }
    }
}
