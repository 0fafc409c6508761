package com.pelvivio.consumer.passport.service

import androidx.annotation.Keep

/**
 * Body of the token exchange: the authorization code from the login page's redirect.
 */
@Keep
data class CreateTokenReq(
    val clientId: String,
    val code: String
)
