/*
 * Holds an access and refresh token pair with an optional in-memory Profile and persists it under
 * one fixed store key. load restores it using a Gson that applies ProfileTypeAdapter to Profile
 * values. save and saveProfile write the whole token back, and clear removes the stored entry.
 */
package com.pelvivio.consumer.passport

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import keylog.KeyLogger
import profile.json.ProfileTypeAdapter

@Keep
data class Token(
    val accessToken: String,
    val expires: Int,
    val tokenType: String,
    val refreshToken: String,
    val refreshExpires: Int,
    val userName: String
) {

    /**
     * Joins the token type and the access token with one space, for example type "Bearer" and
     * token "abc" give "Bearer abc".
     */
    fun getAuthorization(): String = "$tokenType $accessToken"

    @Suppress("UNCHECKED_CAST")
    fun <T> getProfile(profileClass: Class<T>): T? {
        // The profile is returned only when its runtime class equals profileClass exactly, so a
        // subclass or superclass of it yields null.
        if (user != null && user!!.javaClass == profileClass)
            return user as T?
        return null
    }

    fun saveProfile(context: Context, profile: Profile) {
        user = profile
        save(context)
    }

    internal var user: Profile? = null

    companion object {
        private const val TOKEN_KEY = "token-entity"

        private fun createGson(): Gson =
            GsonBuilder()
                .registerTypeAdapter(Profile::class.java, ProfileTypeAdapter())
                .create()

        fun load(context: Context): Token? =
            TokenStoreProvider.DEFAULT.getStore(context)
                .load(TOKEN_KEY, Token::class.java, createGson())?.also {
                    KeyLogger.log("Use key $TOKEN_KEY", it.userName)
                }

        fun clear(context: Context) {
            TokenStoreProvider.DEFAULT.getStore(context).remove(TOKEN_KEY)
        }
    }

    fun save(context: Context) {
        TokenStoreProvider.DEFAULT.getStore(context).save(TOKEN_KEY, this)
        KeyLogger.log("Create key $TOKEN_KEY", userName)
    }
}
