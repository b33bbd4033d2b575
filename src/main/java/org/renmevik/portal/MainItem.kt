/*
 * App entry made of an icon resource, a title and an optional action that runs when the entry is
 * clicked, made Parcelable by hand.
 */
package org.renmevik.portal

import android.os.Parcel
import android.os.Parcelable

class MainItem(
        val icon: Int,
        val title: String?,
        val action: Runnable?
): Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; the action is not stored, so it
     * comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        null
    ) {
    }

    /**
     * Only icon and title are written, so an item rebuilt from a parcel does nothing when clicked.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(icon)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainItem> {
        override fun createFromParcel(parcel: Parcel): MainItem {
            return MainItem(parcel)
        }

        override fun newArray(size: Int): Array<MainItem?> {
            return arrayOfNulls(size)
        }
    }
}
