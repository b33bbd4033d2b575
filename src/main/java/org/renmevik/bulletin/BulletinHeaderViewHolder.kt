/*
 * Wraps a row view for a RecyclerView, adding no fields or behavior.
 */
package org.renmevik.bulletin

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BulletinHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
