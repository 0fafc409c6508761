package com.pelvivio.consumer.passport.service

import androidx.annotation.Keep

/**
 * Body of the user lookup: the app's name for the server.
 */
@Keep
data class AppReq(
    val appName: String
)
