package com.pelvivio.consumer.passport

/**
 * A user profile stored with the passport Token.
 */
interface Profile
