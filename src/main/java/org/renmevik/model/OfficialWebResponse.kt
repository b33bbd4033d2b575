/*
 * Holds a reply's resultList, with elements of type T.
 */
package org.renmevik.model

data class OfficialWebResponse<T>(
    val resultList: List<T>
)
