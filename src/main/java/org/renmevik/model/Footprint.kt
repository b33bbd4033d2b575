/*
 * One entry of queryFootPrint's resultList: place ID, place and time.
 */
package org.renmevik.model

data class Footprint(
    val placeId: String,
    val place: String,
    val time: String
)
