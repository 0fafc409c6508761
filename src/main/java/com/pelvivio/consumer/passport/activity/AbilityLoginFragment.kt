/*
 * Fragment counterpart of the login activity. onCreate builds the AuthorizationLauncher on a
 * single-thread executor and wires the LoginViewModel's tokenResults to onLoginSuccess. A returned
 * result is reduced to an authorization code, which is either reported as a cancellation or handed
 * to the view model. onStop shuts the executor down and onDestroy disposes the session.
 */
package com.pelvivio.consumer.passport.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.browser.AcceptAllFilter
import app.browser.BrowserUtils
import auth.launcher.AuthorizationLauncher
import com.pelvivio.consumer.passport.PassportManager
import com.pelvivio.consumer.passport.Token
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class AbilityLoginFragment : Fragment()
{
    /**
     * Scoped to the host activity, so this fragment shares one LoginViewModel with that activity.
     * It is lazy so requireActivity runs only on first use, after the fragment is attached.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity())[LoginViewModel::class.java]
    }

    private var loginSession: AuthorizationLauncher? = null
    private var executor: ExecutorService? = null

    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    )
    { result ->
        onLoginResult(result)
    }

    private val loginOptions = AcceptAllFilter.INSTANCE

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

        // Releases the session built by createLoginSession; the safe call skips this if no session
        // was built.
        loginSession?.dispose()
    }

    override fun onStop()
    {
        super.onStop()

        executor?.shutdownNow()
    }

    private fun createLoginSession()
    {
        // Disposes any earlier session before replacing it, so at most one session is held at a
        // time.
        loginSession?.dispose()
        loginSession = AuthorizationLauncher(
            requireContext(),
            PassportManager.COMPANION.loginUrl,
            BrowserUtils.findDefaultBrowser(requireContext(), loginOptions)
        )
    }

    @JvmName("loginViewModel") private fun getViewModel(): LoginViewModel = viewModel

    private fun onLoginResult(result: ActivityResult?)
    {
        val AUTHORIZATION_CODE = "code"

        // A null result or any result code other than RESULT_OK gives a null code.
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
        // A null code and an empty code both count as a cancellation.
        if (code.isNullOrEmpty())
        {
            onLoginCancelled()
        }
        else
        {
            getViewModel().submitAuthCode(code)
        }
    }
}
