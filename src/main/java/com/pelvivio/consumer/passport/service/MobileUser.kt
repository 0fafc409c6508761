package com.pelvivio.consumer.passport.service

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.pelvivio.consumer.passport.Profile

/**
 * The signed-in runner as the user lookup returns it and the Token stores it; access is whether
 * the profile is public (JSON "public").
 */
@Keep
data class MobileUser(
    val displayName: String?,
    val firstName: String?,
    val friendSharing: Int,
    val lastName: String?,
    val pictureUrl: String?,
    @SerializedName("public") val access: Boolean,
    val userId: Long,
    val userSharing: Int,
    val userType: String?
) : Profile
