/*
 * Answers both token callbacks of the user repository by fetching the profile of the runner who
 * owns the token, written in the raw continuation form of suspend functions. Both entry points run
 * the same loadUser lookup, and clientId is not used.
 */
package com.pelvivio.consumer.passport.repo

import com.pelvivio.consumer.passport.PassportManager
import com.pelvivio.consumer.passport.Profile
import com.pelvivio.consumer.passport.Token
import com.pelvivio.consumer.passport.service.AppReq
import com.pelvivio.consumer.passport.service.MobileResp
import com.pelvivio.consumer.passport.service.MobileUser
import com.pelvivio.consumer.passport.service.RunnerUserService
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Looks up the runner a token belongs to; null when the lookup fails.
 */
class MobileUserRepo : UserRepository {

    /**
     * startCoroutineUninterceptedOrReturn runs loadUser on the caller's continuation and returns
     * either the profile directly or COROUTINE_SUSPENDED when the network call suspends.
     */
    override fun updateToken(clientId: String, token: Token, continuation: Continuation<in Profile?>): Any? =
        suspend { loadUser(token) }.startCoroutineUninterceptedOrReturn(continuation)

    override fun deleteToken(token: Token, continuation: Continuation<in Profile?>): Any? =
        suspend { loadUser(token) }.startCoroutineUninterceptedOrReturn(continuation)

    private suspend fun loadUser(token: Token): Profile? {
        val config = PassportManager.COMPANION.instance.passportEntity
        return try {
            // A service is built for each call from the passport config's isProduction flag, and
            // loadUserProfile receives the continuation it as its last argument.
            val resp = suspendCoroutineUninterceptedOrReturn<MobileResp<MobileUser>> {
                RunnerUserService.FACTORY.create(config.isProduction)
                    .loadUserProfile(AppReq(config.scheme), token.getAuthorization(), it)
            }
            // An unsuccessful envelope or any thrown exception yields null.
            if (resp.success) resp.results else null
        } catch (e: Exception) {
            null
        }
    }
}
