/*
 * One bulletin and its attachments, each a name and URL; attached may be null.
 */
package org.renmevik.model

data class Bulletin(
    val bulletinId: String,
    val bulletinTitle: String,
    val startDate: String,
    val hospitalName: String,
    val dept: String,
    val description: String,
    val attached: List<BulletinAttached>?
)

data class BulletinAttached(
    val attachedName: String,
    val attachedUrl: String
)
