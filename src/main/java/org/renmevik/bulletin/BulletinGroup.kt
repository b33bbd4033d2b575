package org.renmevik.bulletin

/**
 * A bulletin section on the home screen: its header title and the newsType ("A" news, "B" events)
 * that BulletinListActivity asks for.
 */
class BulletinGroup(val title: String, val type: String)
