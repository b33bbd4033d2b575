/*
 * Feeds a RecyclerView with one flat list made of app groups, the apps of expanded groups, and two
 * bulletin sections, news and events, each behind its own header. Setting appGroups, news or
 * events, or clicking a group header, rebuilds the whole list through reloadItems and redraws
 * every row. expandedGroups, keyed by group title, decides which groups show their apps. The view
 * type comes from the runtime class of each entry, and spanSizeLookup lets app entries share a row
 * while every other row spans it fully. Clicks on bulletin headers and items go out through the
 * two optional listeners.
 */
package org.renmevik.portal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.renmevik.bulletin.BulletinGroup
import org.renmevik.bulletin.BulletinHeaderViewHolder
import org.renmevik.bulletin.BulletinViewHolder
import org.renmevik.model.Bulletin

class MainAdapter(appGroups: List<MainGroup>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val ITEM_VIEW_TYPE_GROUP = 0
        const val ITEM_VIEW_TYPE_APP = 1
        const val ITEM_VIEW_TYPE_BULLETIN_HEADER = 2
        const val ITEM_VIEW_TYPE_BULLETIN = 3
    }

    var appGroups: List<MainGroup> = appGroups
        set(value) {
            field = value
            reloadItems()
        }
    /**
     * Holds the titles of open groups, so two groups with the same title open and close together.
     * Editing this set directly does not rebuild items; that waits for a setter or a group click.
     */
    var expandedGroups = HashSet<String>()
    /**
     * Rows in display order; reloadItems replaces the whole list and nothing in this class edits
     * it in place.
     */
    var items = ArrayList<Any>()
    var news: List<Bulletin> = ArrayList()
        set(value) {
            field = value
            reloadItems()
        }
    var events: List<Bulletin> = ArrayList()
        set(value) {
            field = value
            reloadItems()
        }

    var bulletinGroupListener: BulletinGroupListener? = null
    var bulletinItemListener: BulletinItemListener? = null

    /**
     * Runs after the property initializers above it, so news and events are still empty lists here
     * and only the group rows and the two bulletin headers appear.
     */
    init {
        reloadItems()
    }

    /**
     * Example: group A with 3 apps is expanded, group B is collapsed, there are 2 news and no
     * events. The result is A, 3 apps, B, news header, 2 news and events header, which is 9 rows.
     * Both headers are always added, even when their lists are empty.
     */
    private fun reloadItems() {
        val items = ArrayList<Any>()

        // Add app groups.
        appGroups.forEach { group ->
            items.add(group)
            if (expandedGroups.contains(group.title)) {
                group.items.forEach { item -> items.add(item) }
            }
        }

        // Add bulletin group news.
        items.add(BulletinGroup("最新消息", MainViewModel.NewsTypeNews))
        news.forEach { items.add(it) }

        // Add bulletin group events.
        items.add(BulletinGroup("活動訊息", MainViewModel.NewsTypeEvents))
        events.forEach { items.add(it) }

        // The new list is swapped in only once it is complete. notifyDataSetChanged then rebinds
        // every row, because no finer change set is worked out.
        this.items = items

        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        when (items[position]) {
            is MainGroup ->
                return ITEM_VIEW_TYPE_GROUP
            is MainItem ->
                return ITEM_VIEW_TYPE_APP
            is BulletinGroup ->
                return ITEM_VIEW_TYPE_BULLETIN_HEADER
            is Bulletin ->
                return ITEM_VIEW_TYPE_BULLETIN
        }
        // Fallback for an entry of any other class, which is then drawn as a group row.
        return ITEM_VIEW_TYPE_GROUP
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        when (viewType) {
            ITEM_VIEW_TYPE_GROUP ->
                return MainGroupViewHolder(inflater.inflate(R.layout.list_item_group, parent, false))
            ITEM_VIEW_TYPE_APP ->
                return MainItemViewHolder(inflater.inflate(R.layout.list_item, parent, false))
            ITEM_VIEW_TYPE_BULLETIN_HEADER ->
                return BulletinHeaderViewHolder(inflater.inflate(R.layout.list_bulletin_header, parent, false))
            ITEM_VIEW_TYPE_BULLETIN ->
                return BulletinViewHolder(inflater.inflate(R.layout.list_bulletin_item, parent, false))
            else ->
                return MainGroupViewHolder(inflater.inflate(R.layout.list_item_group, parent, false))
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = items[position]

        // Bind app group.
        (item as? MainGroup)?.let { group ->
            (holder as? MainGroupViewHolder)?.let { vh ->

                vh.bindGroup(group)

                // The holder animates its arrow only when its own expanded flag differs from the
                // requested state, so rebinding a holder that is already in the right state shows
                // no motion.
                if (expandedGroups.contains(group.title)) {
                    vh.expand()
                } else {
                    vh.collapse()
                }

                // Toggles this title in expandedGroups and rebuilds the rows, which inserts or
                // removes this group's apps directly after it.
                vh.setOnGroupClickListener {
                    if (expandedGroups.contains(group.title)) {
                        expandedGroups.remove(group.title)
                    } else {
                        expandedGroups.add(group.title)
                    }
                    reloadItems()
                    true
                }
            }
            // Each branch returns after the first class that matches; if the holder is not of the
            // expected class, the row is left unbound.
            return
        }

        // Bind app item.
        (item as? MainItem)?.let { appItem ->
            (holder as? MainItemViewHolder)?.let { vh ->
                vh.bindItem(appItem)
            }
            return
        }

        // Bind bulletin group header.
        (item as? BulletinGroup)?.let { bulletinGroup ->
            (holder as? BulletinHeaderViewHolder)?.let { vh ->
                vh.itemView.findViewById<AppCompatTextView>(R.id.bulletinGroupTitle).text =
                    bulletinGroup.title
                vh.itemView.findViewById<AppCompatTextView>(R.id.bulletinGroupMore)
                    .setOnClickListener {
                        // The listener is read at click time, so one set after binding still
                        // receives the click, and a null listener makes the click do nothing.
                        bulletinGroupListener?.clickBulletinGroupLoadMore(bulletinGroup)
                    }
            }
            return
        }

        // Bind bulletin item.
        (item as? Bulletin)?.let { bulletin ->
            (holder as? BulletinViewHolder)?.let { vh ->
                vh.itemView.findViewById<AppCompatTextView>(R.id.bulletinTitle).text =
                    bulletin.bulletinTitle
                vh.itemView.findViewById<AppCompatTextView>(R.id.bulletinTime).text =
                    bulletin.startDate
                vh.itemView.findViewById<AppCompatTextView>(R.id.bulletinDept).text =
                    bulletin.hospitalName

                vh.itemView.setOnClickListener {
                    bulletinItemListener?.clickBulletin(bulletin)
                }
            }
            return
        }
    }

    /**
     * App rows take 1 span and every other row takes 3. In a grid of 3 spans, a group with 4 apps
     * therefore fills one full row of three and a second row holding one app.
     */
    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when (getItemViewType(position)) {
                ITEM_VIEW_TYPE_APP -> 1
                else -> 3
            }
        }
    }

    interface BulletinGroupListener {
        fun clickBulletinGroupLoadMore(bulletinGroup: BulletinGroup)
    }
    interface BulletinItemListener {
        fun clickBulletin(bulletin: Bulletin)
    }
}
