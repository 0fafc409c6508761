/*
 * Turns an auth code into a token: submitAuthCode feeds the input, and switchMap starts a fresh
 * liveData block for each new code, emitting whatever requestWithToken delivers to the
 * continuation.
 */
package com.pelvivio.consumer.passport.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.pelvivio.consumer.passport.PassportManager
import com.pelvivio.consumer.passport.Token
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal class LoginViewModel : ViewModel() {

  private val authCodeInput = MutableLiveData<String>()
  internal val tokenResults: LiveData<Token?> = authCodeInput.switchMap { authCode ->
    liveData { emit(suspendCoroutineUninterceptedOrReturn<Token?> { PassportManager.COMPANION.requestWithToken(authCode, it) }) }
  }

  private val statusInput = MutableLiveData<Boolean>()
  private val statusResults: LiveData<Boolean> = statusInput.switchMap {
    liveData { emit(it) }
  }

  internal fun submitAuthCode(authCode: String) {
    // A repeated code is ignored, so submitting it again does not start a second token request.
    if (authCode != authCodeInput.value) {
      authCodeInput.value = authCode
    }
  }
}
