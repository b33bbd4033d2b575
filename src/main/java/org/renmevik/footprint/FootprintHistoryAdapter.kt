/*
 * Shows a list of Footprint rows in a RecyclerView: setting data replaces the whole list, and each
 * row is inflated from ListItemFootprintBinding and filled by FootprintViewHolder.
 */
package org.renmevik.footprint

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.renmevik.model.Footprint
import org.renmevik.portal.databinding.ListItemFootprintBinding

class FootprintHistoryAdapter : RecyclerView.Adapter<FootprintViewHolder>() {
    var data: List<Footprint> = listOf()
        set(value) {
            field = value
            // Without this call the RecyclerView keeps showing the old rows; it redraws everything
            // because no per-item diff is computed.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FootprintViewHolder {
        val itemView =
            ListItemFootprintBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FootprintViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FootprintViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = data.size
}
