package org.renmevik.widget.expandablerecyclerview.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of an item inside an expanded group.
 */
open class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
