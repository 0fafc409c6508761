/*
 * Runs a web login and returns its outcome to the caller. It reads the auth URL, the redirect URI
 * and two flags from the launching intent, then adds a PassportWebView login fragment into the
 * loading container. Two view-model streams drive the rest: an auth code from WebAuthViewModel is
 * handed to LoginViewModel.submitAuthCode, and the later tokenResults value ends the activity with
 * RESULT_OK and an AUTH_SUCCESS extra. The close button ends it with RESULT_CANCELED instead.
 */
package com.pelvivio.consumer.passport.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.passport2.PassportWebView
import com.pelvivio.passport2.webview.WebAuthViewModel
import resources.R

internal class WebAuthActivity : AppCompatActivity() {

    companion object {}

    private var webAuthViewModel: WebAuthViewModel? = null
    private lateinit var loginViewModel: LoginViewModel

    private var loadingView: View? = null
    private var webContainer: View? = null
    private var statusText: TextView? = null
    /**
     * Set the first time progress reaches 100. After that, progress updates no longer change
     * webContainer's visibility.
     */
    private var loaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passport_auth_page)

        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        webAuthViewModel = ViewModelProvider(this).get(WebAuthViewModel::class.java)

        webAuthViewModel?.apply {
            // Keeps the web panel visible below 100 and hides it on the first 100. For example, 40
            // then 100 gives VISIBLE then GONE, and a later 60 is ignored. Updates that arrive
            // while webContainer is still null are skipped and leave loaded false.
            progress.observe(this@WebAuthActivity) {
                if (!loaded && webContainer != null) {
                    webContainer?.visibility = if (it == 100) {
                        loaded = true
                        View.GONE
                    } else View.VISIBLE
                }
            }

            // Posting to the main looper defers loadAuthPage until the current observer dispatch
            // has returned.
            authCode.observe(this@WebAuthActivity) {
                Handler(Looper.getMainLooper()).post { loadAuthPage(it) }
            }
        }

        findViewById<View>(R.id.passport_auth_page_close)!!.setOnClickListener { finishCanceled() }

        loadingView = findViewById(R.id.passport_auth_page_loading)
        webContainer = findViewById(R.id.passport_auth_page_webView_panel)
        statusText = findViewById(R.id.passport_auth_page_status)

        val url = intent.getStringExtra("com.activenetwork.result.contract.extra.authUrl")
        val redirectUrl = intent.getStringExtra("com.activenetwork.result.contract.extra.redirectUri")
        val postGetAuthorizationCode = intent.getBooleanExtra("com.activenetwork.result.contract.extra.enablePost", false)
        val handleSslError = intent.getBooleanExtra("com.activenetwork.result.contract.extra.handleSslError", false)

        // Both values are required. If either is null or empty, no fragment is added and the
        // caller gets RESULT_OK with AUTH_SUCCESS false.
        if (url.isNullOrEmpty() || redirectUrl.isNullOrEmpty()) {
            finishWithResult(false)

        } else {

            // A null token result reports failure, and any non-null result reports success.
            loginViewModel.tokenResults.observe(this) {
                finishWithResult(it != null)
            }

            // Posting makes the fragment get added after onCreate has returned, not during it.
            Handler(Looper.getMainLooper()).post {
                startWebAuth(url, postGetAuthorizationCode, redirectUrl, handleSslError)
            }
        }
    }

    /**
     * Called only from the runnable posted in onCreate, and only with a non-empty url and
     * redirectUrl.
     */
    private fun startWebAuth(
        url: String,
        enablePost: Boolean,
        redirectUrl: String, handleSslError: Boolean
    ) {
        // clear browser cookies anyway
        PassportWebView.clearCookies(this)
        // start web auth fragment
        PassportWebView.addLoginFragment(
            this, R.id.passport_auth_page_loading, url, enablePost, redirectUrl, handleSslError, true
        )
    }

    private fun finishCanceled() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Both outcomes use RESULT_OK, and success travels only in the extra. This lets callers tell a
     * failed login apart from a cancel, which uses RESULT_CANCELED.
     */
    private fun finishWithResult(success: Boolean) {
        PassportWebView.removeLoginFragment(this)
        setResult(RESULT_OK, Intent().apply {
            putExtra("com.activenetwork.result.contract.extra.AUTH_SUCCESS", success)
        })
        finish()
    }

    /**
     * Receives the value emitted by authCode. It hides the loading view and the close button, so
     * the user can no longer cancel. A null or empty value finishes with failure. Otherwise
     * cookies are cleared again, and the result comes back through the tokenResults observer.
     */
    private fun loadAuthPage(redirectUrl: String?) {
        loadingView?.visibility = View.GONE
        findViewById<View>(R.id.passport_auth_page_close)!!.visibility = View.GONE
        statusText?.setText(R.string.passport_auth_page_login_loading)
        webContainer?.visibility = View.VISIBLE
        if (!redirectUrl.isNullOrEmpty()) {
            PassportWebView.clearCookies(this)
            loginViewModel.submitAuthCode(redirectUrl)
        } else {
            finishWithResult(false)
        }
    }

}
