/*
 * Header row for an app group. It shows the group's icon and title and turns an orange arrow
 * between 0 and 90 degrees as the group opens or closes. A local expanded flag guards expand and
 * collapse, so the arrow animates only on a real change of state.
 */
package org.renmevik.portal

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import org.renmevik.widget.expandablerecyclerview.viewholders.GroupViewHolder

class MainGroupViewHolder(itemView: View) : GroupViewHolder(itemView) {

    /**
     * Starts false, so a new holder bound to an open group animates its arrow to 90 degrees on its
     * first bind.
     */
    var expanded = false

    init {
        // Change main group arrow color.
        itemView.findViewById<AppCompatImageView>(R.id.mainGroupArrow)
            .setColorFilter(ContextCompat.getColor(itemView.context, R.color.orange))
    }

    /**
     * A null group leaves the icon and title from the previous bind in place.
     */
    fun bindGroup(group: MainGroup?) {
        group?.let {
            itemView.findViewById<AppCompatImageView>(R.id.mainGroupIcon)
                .setImageResource(it.icon)
            itemView.findViewById<AppCompatTextView>(R.id.mainGroupTitle)
                .text = it.title
        }
    }

    override fun expand() {
        if (!expanded) {
            animateExpand()
            expanded = true
        }
    }

    override fun collapse() {
        if (expanded) {
            animateCollapse()
            expanded = false
        }
    }

    /**
     * Turns the arrow a quarter turn about its center over 300 ms. fillAfter keeps it at 90
     * degrees when the animation ends instead of letting it snap back.
     */
    private fun animateExpand() {
        val rotate = RotateAnimation(
            0F,
            90F,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.duration = 300
        rotate.fillAfter = true
        itemView.findViewById<AppCompatImageView>(R.id.mainGroupArrow).animation = rotate
    }

    /**
     * Mirror of animateExpand, turning the arrow from 90 back to 0 degrees.
     */
    private fun animateCollapse() {
        val rotate = RotateAnimation(
            90F,
            0F,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.duration = 300
        rotate.fillAfter = true
        itemView.findViewById<AppCompatImageView>(R.id.mainGroupArrow).animation = rotate
    }
}
