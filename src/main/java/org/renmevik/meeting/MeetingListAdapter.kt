/*
 * Renders meetings as ListItemMeetingBinding rows, each bound by a MeetingViewHolder that shares
 * the listener given at construction. setData swaps in the whole list and calls
 * notifyDataSetChanged, so every visible row is rebound; an empty list shows no rows.
 */
package org.renmevik.meeting

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.renmevik.model.Meeting
import org.renmevik.portal.databinding.ListItemMeetingBinding

class MeetingListAdapter(
    private val itemListener: MeetingViewHolderListener
) : RecyclerView.Adapter<MeetingViewHolder>() {
    private var data: List<Meeting> = listOf()
    fun setData(value: List<Meeting>) {
        data = value

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val binding = ListItemMeetingBinding.inflate(inflater, parent, false)

        return MeetingViewHolder(binding, itemListener)
    }

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {
        // Positions stay below getItemCount, so indexing is in range while data changes only
        // through setData.
        val meeting = data[position]
        holder.bind(meeting)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
