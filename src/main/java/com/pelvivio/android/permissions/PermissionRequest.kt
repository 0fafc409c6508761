/*
 * Carries a permission name, its Rationale and an optional parent permission through a Parcel.
 * writeToParcel and PermissionRequestCreator must write and read the fields in the same order,
 * with the Rationale's three strings nested between the two permission strings.
 */
package com.pelvivio.android.permissions

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PermissionRequest(
    val permission: String,
    val rationale: Rationale,
    val parentPermission: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(permission)
        rationale.writeToParcel(out, flags)
        out.writeString(parentPermission)
    }

    companion object {
        @field:JvmField
        val CREATOR: Parcelable.Creator<PermissionRequest> = PermissionRequestCreator()
    }

    class PermissionRequestCreator : Parcelable.Creator<PermissionRequest> {

        override fun createFromParcel(parcel: Parcel): PermissionRequest {
            // Reading throws if a null was stored for the permission, while the parent permission
            // may come back as null.
            return PermissionRequest(
                parcel.readString()!!,
                Rationale.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PermissionRequest?> {
            return arrayOfNulls(size)
        }
    }
}
