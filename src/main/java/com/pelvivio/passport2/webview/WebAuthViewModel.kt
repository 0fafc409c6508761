/*
 * Passes page load progress, an auth code and web view errors from callers to observers. Each post
 * sets a private MutableLiveData. A switchMap then re-emits the value through a liveData builder,
 * and the public read-only properties expose that result.
 */
package com.pelvivio.passport2.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import model.WebViewError

class WebAuthViewModel : ViewModel() {

    private val progressSource = MutableLiveData<Int>()

    private val webProgress = progressSource.switchMap {
        liveData { emit(it) }
    }

    val progress : LiveData<Int>
        get() = webProgress

    fun postProgress(progress: Int) {
        progressSource.value = progress
    }

    private val authCodeSource = MutableLiveData<String?>()

    private val authCodeResults = authCodeSource.switchMap {
        liveData { emit(it) }
    }

    val authCode : LiveData<String?>
        get() = authCodeResults

    /**
     * Setting value must happen on the main thread, and a null auth code is passed on to
     * observers.
     */
    fun postAuthCode(authCode: String?) {
        authCodeSource.value = authCode
    }

    private val webViewErrorSource = MutableLiveData<WebViewError>()

    private val webViewErrorResults = webViewErrorSource.switchMap {
        liveData { emit(it) }
    }

    fun postWebViewError(failingUrl: String, errorCode: Int, errMsg: String) {
        webViewErrorSource.value = WebViewError(failingUrl, errorCode, errMsg)
    }
}
