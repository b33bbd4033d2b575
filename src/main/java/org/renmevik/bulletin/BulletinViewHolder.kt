/*
 * Wraps a bulletin row view so the list adapter can bind it.
 */
package org.renmevik.bulletin

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BulletinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
