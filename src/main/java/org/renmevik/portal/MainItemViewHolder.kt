/*
 * Grid cell for one app. Binding shows the item's title and icon and keeps the item, and a click
 * anywhere on the cell runs that item's action, if it has one.
 */
package org.renmevik.portal

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import org.renmevik.widget.expandablerecyclerview.viewholders.ChildViewHolder

class MainItemViewHolder(itemView: View) : ChildViewHolder(itemView), View.OnClickListener {

    var item: MainItem? = null

    init {
        itemView.setOnClickListener(this)
    }

    fun bindItem(item: MainItem?) {
        item?.let {
            itemView.findViewById<AppCompatTextView>(R.id.listItemTitle).text = it.title
            itemView.findViewById<AppCompatImageView>(R.id.listItemIcon).setImageResource(it.icon)
        }
        // Stored even when null, so a null bind removes the click action while the old title and
        // icon stay on screen.
        this.item = item
    }

    override fun onClick(v: View?) {
        item?.action?.run()
    }
}
