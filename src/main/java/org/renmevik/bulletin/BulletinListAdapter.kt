/*
 * Feeds bulletin rows to a RecyclerView. Assigning items replaces the whole list and redraws every
 * row. Each bound row shows the title, start date and hospital name. A tap on a row is passed to
 * the optional listener the owning screen sets.
 */
package org.renmevik.bulletin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import org.renmevik.model.Bulletin
import org.renmevik.portal.R

class BulletinListAdapter : RecyclerView.Adapter<BulletinViewHolder>() {

    var bulletinItemListener: BulletinItemListener? = null

    /**
     * The setter notifies on every assignment, so all rows rebind. Changing a list in place
     * without reassigning would not refresh the view.
     */
    var items: List<Bulletin> = mutableListOf()
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BulletinViewHolder {
        return BulletinViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_bulletin_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: BulletinViewHolder, position: Int) {
        val item = this.items[position]

        holder.itemView.findViewById<AppCompatTextView>(R.id.bulletinTitle).text = item.bulletinTitle
        holder.itemView.findViewById<AppCompatTextView>(R.id.bulletinTime).text = item.startDate
        holder.itemView.findViewById<AppCompatTextView>(R.id.bulletinDept).text = item.hospitalName

        // The listener is read at tap time, so one set after binding still works. While it is
        // null, taps do nothing. Each rebind replaces the click handler with one for the new item.
        holder.itemView.setOnClickListener {
            bulletinItemListener?.clickBulletin(item)
        }

    }

    /**
     * The owner implements this to react to a tapped bulletin.
     */
    interface BulletinItemListener {

        fun clickBulletin(bulletin: Bulletin)

    }
}
