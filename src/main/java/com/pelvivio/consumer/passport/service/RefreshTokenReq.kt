/*
 * Pairs a client id with a refresh token, kept intact under code shrinking.
 */
package com.pelvivio.consumer.passport.service

import androidx.annotation.Keep

@Keep
data class RefreshTokenReq(
    val clientId: String,
    val refreshToken: String
)
