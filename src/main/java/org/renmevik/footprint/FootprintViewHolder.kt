/*
 * Wraps one inflated row and copies a Footprint's placeId, place and time into its three text
 * views, overwriting them on each reuse.
 */
package org.renmevik.footprint

import androidx.recyclerview.widget.RecyclerView
import org.renmevik.model.Footprint
import org.renmevik.portal.databinding.ListItemFootprintBinding

class FootprintViewHolder(private val binding: ListItemFootprintBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(footprint: Footprint) {
        binding.ftPlaceId.text = footprint.placeId
        binding.ftPlace.text = footprint.place
        binding.ftTime.text = footprint.time
    }
}
