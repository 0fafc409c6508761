/*
 * Holds the login outcome at activity scope: postStatus sets the input on the main thread, and
 * statusResults re-emits each posted value to observers.
 */
package com.pelvivio.consumer.passport.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

internal class LoginStatusViewModel : ViewModel() {

  private val statusInput = MutableLiveData<Boolean>()
  internal val statusResults = statusInput.switchMap { liveData { emit(it) } }

  internal fun postStatus(value: Boolean) {
    statusInput.value = value
  }
}
