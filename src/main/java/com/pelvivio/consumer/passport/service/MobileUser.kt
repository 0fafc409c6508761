package com.pelvivio.consumer.passport.service

import androidx.annotation.Keep
import com.pelvivio.consumer.passport.Profile

/**
 * The signed-in runner as the user lookup returns it and the Token stores it.
 */
@Keep
data class MobileUser(
    val displayName: String?,
    val firstName: String?,
    val friendSharing: Int,
    val lastName: String?,
    val pictureUrl: String?,
    val public: Boolean,
    val userId: Long,
    val userSharing: Int,
    val userType: String?
) : Profile
