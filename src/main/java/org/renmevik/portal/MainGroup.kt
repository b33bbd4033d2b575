/*
 * Expandable group of MainItem apps, plus an icon resource for its header.
 */
package org.renmevik.portal

import org.renmevik.widget.expandablerecyclerview.models.ExpandableGroup

class MainGroup(val icon: Int, title: String, items: List<MainItem>) : ExpandableGroup<MainItem>(title, items)
