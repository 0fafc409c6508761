/*
 * Holds a user's name, email and enterprise person id as a Profile. Gson fills `email` from the
 * JSON key emailAddress. It can be written to an Android Parcel and rebuilt from one.
 */
package com.pelvivio.consumer.passport.service

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.pelvivio.consumer.passport.Profile
import com.google.gson.annotations.SerializedName

@Keep
data class PrimaryUser(val firstName: String, val lastName: String,
                       @SerializedName("emailAddress") val email: String,
                       val enterprisePersonUuid: String) : Profile, Parcelable {

    /**
     * Values are read back by position, so this write order must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(email)
        out.writeString(enterprisePersonUuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrimaryUser> {
        override fun createFromParcel(parcel: Parcel): PrimaryUser {
            // Reads the four strings in the order they were written; a null read throws because of
            // the !! assertions.
            return PrimaryUser(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PrimaryUser?> {
            return arrayOfNulls(size)
        }
    }
}
