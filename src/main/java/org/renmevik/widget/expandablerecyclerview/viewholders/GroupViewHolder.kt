package org.renmevik.widget.expandablerecyclerview.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of a group: a tap on the row goes to the group click listener the adapter sets; the adapter
 * then calls expand or collapse when it binds the row.
 */
abstract class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var onGroupClickListener: (() -> Boolean)? = null

    init {
        // The field is read at tap time, so a listener set after construction is used. With none
        // set, the tap does nothing.
        itemView.setOnClickListener { onGroupClickListener?.invoke() }
    }

    fun setOnGroupClickListener(listener: () -> Boolean) {
        onGroupClickListener = listener
    }

    abstract fun expand()

    abstract fun collapse()
}
