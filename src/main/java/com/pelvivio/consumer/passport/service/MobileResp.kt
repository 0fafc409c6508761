package com.pelvivio.consumer.passport.service

import androidx.annotation.Keep

/**
 * Envelope of the user lookup: success flag, error text, and the user in results.
 */
@Keep
data class MobileResp<T>(
    val success: Boolean,
    val errorString: String?,
    val results: T?
)
