/*
 * Holds the title, message and confirm-button text of a rationale and parcels them as three
 * strings in that fixed order. PermissionRequest relies on this order when it nests a Rationale
 * inside its own parcel.
 */
package com.pelvivio.android.permissions

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Rationale(val title: String, val message: String, val okText: String) : Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(message)
        out.writeString(okText)
    }

    companion object {
        @field:JvmField
        val CREATOR: Parcelable.Creator<Rationale> = RationaleCreator()
    }

    class RationaleCreator : Parcelable.Creator<Rationale> {

        /**
         * Reading throws if any of the three strings was stored as null.
         */
        override fun createFromParcel(parcel: Parcel): Rationale =
            Rationale(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<Rationale?> {
            return arrayOfNulls(size)
        }
    }
}
