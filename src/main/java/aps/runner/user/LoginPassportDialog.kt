/*
 * Runs a passport login from a fragment and reports the outcome to an activity-wide view model.
 * show() replaces any earlier fragment tagged "active.logindialog" with a new one on the back
 * stack. On its first start, the fragment waits 140 ms and then launches the login contract. The
 * result passes through handleResult to finishLogin, which refreshes the session on success, pops
 * the fragment and sends true or false to LoginStatusViewModel.
 */
package aps.runner.user

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIds
import com.pelvivio.consumer.passport.PassportManager
import passport.PassportLoginContract
import passport.PassportLoginRequest

class LoginPassportDialog : DialogFragment() {

    /**
     * Scoped to the activity, so the status reaches observers outside this fragment.
     */
    private val statusModel: LoginStatusViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LoginStatusViewModel::class.java)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Stops a later onStart, such as the one after the login screen closes, from launching the
     * login again.
     */
    private var loginShown = false
    /**
     * Registered at construction, which the result API requires before the fragment is created; it
     * is set to null in onDestroy.
     */
    private var resultLauncher: ActivityResultLauncher<PassportLoginRequest>? =
        registerForActivityResult(PassportLoginContract()) { result -> handleResult(this, result) }

    private fun scheduleResultDelivery() {
        val dialog = this
        mainHandler.postDelayed(
            {
                deliverResult(dialog)
            },
            140,
        )
    }

    private fun deliverResult(dialog: LoginPassportDialog) {
        val launcher = dialog.resultLauncher
        // Null once onDestroy has run, so a delayed post that fires late launches nothing.
        if (launcher != null) {
            val intent =
                PassportManager.COMPANION.loginUrl.let { loginUrl ->
                    PassportLoginRequest(loginUrl, PassportManager.COMPANION.instance.passportEntity.clientId, true, UserSession.authData)
                }
            launcher.launch(intent)
        }
    }

    private fun handleResult(dialog: LoginPassportDialog, result: Int?) {
        // Only 1 counts as success; null or any other code is a failed login.
        dialog.finishLogin(result == 1)
    }

    private fun onContainerClick(view: View) { /* No-op */
    }

    private fun applyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val statusHeight = insets.getInsets(WindowInsets.Type.statusBars()).top
        val navHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
        // For example, a 24 px status bar and a 48 px navigation bar give top padding 24 and
        // bottom padding 48, and the side padding is kept.
        v.setPadding(v.paddingLeft, statusHeight, v.paddingRight, navHeight)
        return insets
    }

    private fun finishLogin(loggedIn: Boolean) {
        if (loggedIn) {
            // The new token becomes the session at once, for isLoggedIn() and the Authorization header.
            UserSession.restoreSession()
            UserSession.getDisplayName()
        }
        // Pops only while the tagged fragment is still in the manager, which undoes the back-stack
        // entry that show() added.
        if (parentFragmentManager.findFragmentByTag("active.logindialog") != null) {
            parentFragmentManager.popBackStackImmediate()
        }
        // Sent on failure too, so observers see false.
        statusModel.updateStatus(loggedIn)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(1)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(ResourceIds.resId, container, false).apply {
        // Setting a click listener makes the root clickable, so taps stop here and do not reach
        // views beneath.
        setOnClickListener { onContainerClick(it) }
        setOnApplyWindowInsetsListener { v, insets -> applyWindowInsets(v, insets) }
    }

    override fun onDestroy() {
        resultLauncher = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(-1, -1)
        if (!loginShown) {
            scheduleResultDelivery()
            loginShown = true
        }
    }

    companion object {
        @JvmStatic
        fun show(supportFragmentManager: FragmentManager, containerId: Int) {
            val ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag("active.logindialog")
            if (prev != null) {
                ft.remove(prev)
            }
            val newFragment = LoginPassportDialog()
            ft.setTransition(4097)
                .add(containerId, newFragment, "active.logindialog")
                .addToBackStack(null)
                .commit()
        }
    }
}
