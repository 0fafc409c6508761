/*
 * Base activity for a browser-based authorization-code login; subclasses supply the cancel and
 * success callbacks and call launchOrFinish. onCreate starts a single-thread executor that builds
 * the AuthorizationLauncher. launchOrFinish queues the launch on that same executor, so the
 * session is built before its intent is needed. The browser result flows through onLoginResult to
 * handleCode, which either reports a cancellation or passes the code to the LoginViewModel, whose
 * tokenResults LiveData then calls onLoginSuccess.
 */
package com.pelvivio.consumer.passport.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.browser.AcceptAllFilter
import app.browser.BrowserUtils
import auth.launcher.AuthorizationLauncher
import com.pelvivio.consumer.passport.PassportManager
import com.pelvivio.consumer.passport.Token
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class AbilityLoginActivity : AppCompatActivity()
{
    companion object {}

    private val viewModel: LoginViewModel by viewModels()
    private var loginSession: AuthorizationLauncher? = null
    private var executor: ExecutorService? = null
    /**
     * Set by the first launchOrFinish call and never cleared, so every later call turns into
     * finish().
     */
    private var exitRequested = false

    /**
     * Registered in a field initializer, which runs before the activity is created, as the
     * activity result API requires.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    )
    { result ->
        onLoginResult(result)
    }

    private val loginOptions = AcceptAllFilter.INSTANCE

    // The first call launches the login flow; any later call finishes the activity.
    protected fun launchOrFinish()
    {
        // onStop shuts the executor down, so a call made after the activity is stopped and
        // restarted needs a fresh executor to run the launch.
        executor?.let {
            if (it.isShutdown)
            {
                executor = Executors.newSingleThreadExecutor()
            }
        }

        if (!exitRequested)
        {
            executor?.submit {
                launchLogin()
            }
            exitRequested = true
        }
        else
        {
            finish()
        }
    }

    abstract fun onLoginCancelled()

    abstract fun onLoginSuccess(token: Token?)

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        executor = Executors.newSingleThreadExecutor()

        getViewModel()
            .tokenResults
            .observe(this, ::onLoginSuccess)

        executor?.submit { createLoginSession() }
    }

    override fun onDestroy()
    {
        super.onDestroy()

        loginSession?.dispose()
    }

    override fun onStop()
    {
        super.onStop()

        executor?.shutdownNow()
    }

    private fun createLoginSession()
    {
        loginSession?.dispose()
        loginSession = AuthorizationLauncher(
            this,
            PassportManager.COMPANION.loginUrl,
            BrowserUtils.findDefaultBrowser(this, loginOptions)
        )
    }

    private fun launchLogin()
    {
        // Relies on createLoginSession having run first on the same single-thread executor, so
        // loginSession is set by now.
        loginLauncher.launch(loginSession!!.createLaunchIntent())
    }

    private fun onLoginResult(result: ActivityResult?)
    {
        val AUTHORIZATION_CODE = "code"

        // A null result or any result code other than RESULT_OK yields a null code, which
        // handleCode treats as a cancellation.
        val code =
            if ((result != null) && (result.resultCode == Activity.RESULT_OK))
            {
                result.data?.getStringExtra(AUTHORIZATION_CODE)
            }
            else { null }

        handleCode(code)
    }

    private fun handleCode(code: String?)
    {
        if (code.isNullOrEmpty())
        {
            onLoginCancelled()
        }
        else
        {
            // The token arrives later through tokenResults, which onCreate wired to
            // onLoginSuccess.
            getViewModel().submitAuthCode(code)
        }
    }

    @JvmName("loginViewModel") private fun getViewModel(): LoginViewModel = viewModel
}
