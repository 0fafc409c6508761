/*
 * Performs PassportRepo token operations against PassportApiService, choosing the live or non-live
 * service from PassportManager's isProduction flag on every call. Each refresh copies the user
 * from the old token onto the new one and stores the new token with PassportManager.setToken.
 * Exchanging an auth code also loads a Profile through UserRepository before anything is stored.
 * The class offers a blocking call (isValid), a callback call (refresh), suspend calls
 * (exchangeToken, refreshToken) and a fire-and-forget call (revoke). Network exceptions from the
 * token service are swallowed and reported as false or null.
 */
package com.pelvivio.consumer.passport.repo

import com.pelvivio.consumer.passport.PassportManager
import com.pelvivio.consumer.passport.Profile
import com.pelvivio.consumer.passport.Token
import com.pelvivio.consumer.passport.service.CreateTokenReq
import com.pelvivio.consumer.passport.service.PassportApiService
import com.pelvivio.consumer.passport.service.RefreshTokenReq
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.passport2.PassportRepo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DefaultPassportRepo : PassportRepo {

    companion object {}

    /**
     * Checks validity by actually refreshing: execute() blocks the calling thread until the
     * response arrives. A successful response counts as valid even with an empty body, in which
     * case nothing is stored. HTTP errors and exceptions both give false.
     */
    override fun isValid(clientId: String, token: Token?): Boolean {
        if (token == null) {
            return false
        }
        val isLiveEnv = PassportManager.COMPANION.instance.passportEntity.isProduction
        val passportService = PassportApiService.FACTORY.create(isLiveEnv)
        try {
            val response = passportService.asyncRefreshToken(RefreshTokenReq(clientId, token.refreshToken)).execute()
            if (response.isSuccessful) {
                response.body()?.let { latest ->
                    latest.user = token.user
                    PassportManager.COMPANION.instance.setToken(latest)
                }
                return true
            }
        } catch (e: Exception) { /* ignore this */
        }
        return false
    }

    /**
     * Asynchronous form of isValid. A null token reports false at once with no request, and
     * otherwise RefreshCallback delivers the outcome.
     */
    override fun refresh(clientId: String, token: Token?, callback: (Boolean) -> Unit) {
        if (token == null) {
            callback.invoke(false)
            return
        }
        val isLiveEnv = PassportManager.COMPANION.instance.passportEntity.isProduction
        val passportService = PassportApiService.FACTORY.create(isLiveEnv)
        passportService.asyncRefreshToken(RefreshTokenReq(clientId, token.refreshToken))
            .enqueue(RefreshCallback(callback, token))
    }

    /**
     * Bridges the suspend exchangeToken into the continuation-passing signature of PassportRepo.
     * The call either returns the token directly, or returns the suspension marker and resumes
     * continuation later.
     */
    override fun submit(clientId: String, code: String, continuation: Continuation<in Token?>): Any? =
        suspend { exchangeToken(clientId, code) }.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun exchangeToken(clientId: String, code: String): Token? {
        val isLiveEnv = PassportManager.COMPANION.instance.passportEntity.isProduction
        val passportService = PassportApiService.FACTORY.create(isLiveEnv)

        // Any exception from the token exchange becomes null, which ends the method before
        // UserRepository is contacted.
        val token = try {
            suspendCoroutineUninterceptedOrReturn<Token?> { passportService.exchangeToken(CreateTokenReq(clientId, code), it) }
        } catch (ignored: Exception) {
            null
        }

        if (token == null) {
            return null
        }

        val myId = PassportManager.COMPANION.instance.passportEntity.userId

        // With no stored user id, deleteToken supplies the Profile. Otherwise updateToken is
        // called with that id. Exceptions from either call are not caught here and reach the
        // caller.
        val user = if (myId.isNullOrEmpty()) {
            suspendCoroutineUninterceptedOrReturn<Profile?> { UserRepository.FACTORY.createRepository().deleteToken(token, it) }
        } else {
            suspendCoroutineUninterceptedOrReturn<Profile?> { UserRepository.FACTORY.createRepository().updateToken(myId, token, it) }
        }

        // The user is assigned before the null check. On failure the token carries a null user but
        // is neither stored nor returned.
        token.user = user
        if (user == null) {
            return null
        }
        PassportManager.COMPANION.instance.setToken(token)
        return token
    }

    /**
     * Returns at once. The delete request runs in GlobalScope, so it is not tied to any lifecycle,
     * and its result and any exception are discarded.
     */
    override fun revoke(clientId: String, token: Token?) {
        if (token == null) {
            return
        }

        GlobalScope.launch {
            val isLiveEnv = PassportManager.COMPANION.instance.passportEntity.isProduction
            val passportService = PassportApiService.FACTORY.create(isLiveEnv)
            try {
                suspendCoroutineUninterceptedOrReturn<Response<Void>> { passportService.deleteToken(RefreshTokenReq(clientId, token.refreshToken), it) }.isSuccessful
            } catch (e: Exception) { /* ignore this */
            }
        }
    }

    /**
     * Suspend form of refresh that returns the new token instead of a Boolean. It returns null for
     * a null input, a null body or an exception.
     */
    suspend fun refreshToken(clientId: String, token: Token?): Token? {
        if (token == null) {
            return null
        }

        val isLiveEnv = PassportManager.COMPANION.instance.passportEntity.isProduction
        val passportService = PassportApiService.FACTORY.create(isLiveEnv)
        var latest: Token? = null
        try {
            latest = suspendCoroutineUninterceptedOrReturn<Token?> { passportService.refreshToken(RefreshTokenReq(clientId, token.refreshToken), it) }
            latest?.apply {
                user = token.user
                PassportManager.COMPANION.instance.setToken(this)
            }
        } catch (e: Exception) { /* ignore this */
        }
        return latest

    }

    /**
     * Keeps the old token so its user can be copied onto the refreshed one. The callback gets true
     * only for a successful response with a non-null body, and false for HTTP errors or transport
     * failures.
     */
    private class RefreshCallback(private val callback: (Boolean) -> Unit, private val token: Token) : Callback<Token> {

        override fun onFailure(call: Call<Token>, t: Throwable) {
            callback.invoke(false)
        }

        override fun onResponse(call: Call<Token>, response: Response<Token>) {
            if (response.isSuccessful) {
                val latest = response.body()
                latest?.apply {
                    user = token.user
                    PassportManager.COMPANION.instance.setToken(this)
                }
                callback.invoke(latest != null)
            } else {
                callback.invoke(false)
            }
        }

    }
}
