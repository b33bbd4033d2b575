package org.renmevik.widget.expandablerecyclerview.models

/**
 * A titled group of child items; the adapter decides whether the children are shown.
 */
open class ExpandableGroup<T>(val title: String, val items: List<T>)
