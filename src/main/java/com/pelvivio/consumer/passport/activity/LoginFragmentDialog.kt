/*
 * Runs a full-screen login step. After a short delay it launches a login activity and reads an
 * auth code from that activity's result. It hands the code to LoginViewModel, and the token that
 * comes back closes the dialog. Success or failure is posted to the activity-scoped
 * LoginStatusViewModel, so the host can still read the outcome once the dialog is gone.
 */
package com.pelvivio.consumer.passport.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.pelvivio.consumer.passport.PassportManager
import com.pelvivio.consumer.passport.R
import com.pelvivio.consumer.passport.Token

internal class LoginFragmentDialog : DialogFragment() {

  /**
   * The token is this dialog's own, so a later dialog does not replay an earlier token; the status
   * is scoped to the host activity, so it outlives this dialog's dismissal.
   */
  private val loginViewModelDelegate = viewModels<LoginViewModel>()
  private val loginStatusViewModelDelegate = activityViewModels<LoginStatusViewModel>()

  /**
   * Registered during construction, since the result API requires registration before the fragment
   * is created; every result, including a cancelled one, goes through handleActivityResult.
   */
  private val loginLauncher =
    registerForActivityResult(StartActivityForResult()) { handleActivityResult(it) }

  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Set true only when the delayed runnable actually runs, not when it is posted; this stops
   * onStart from launching login again when the user returns from the login activity.
   */
  private var delayScheduled = false
  private val loginRunnable = Runnable { startLogin() }

  companion object {}

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Observed with the fragment as owner, so a token that arrives while stopped is delivered on
    // the next start.
    loginViewModelDelegate.value.tokenResults.observe(this) { finishWithToken(it) }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return super.onCreateDialog(savedInstanceState).apply {
      requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val view = inflater.inflate(R.layout.string_three, container, false)
    return view.also { it.setOnClickListener { v -> onRootClick(v) } }
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.run { setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
    // If the dialog is stopped within the 140 ms window, onStop cancels the post and this check
    // reschedules it on the next start.
    if (!delayScheduled) {
      scheduleLogin()
    }
  }

  override fun onStop() {
    mainHandler.removeCallbacks(loginRunnable)
    super.onStop()
  }

  private fun scheduleLogin() {
    mainHandler.postDelayed(loginRunnable, 140)
  }

  private fun startLogin() {
    delayScheduled = true
    loginLauncher.launch(PassportManager.COMPANION.createLoginIntent(requireContext()))
  }

  private fun handleActivityResult(result: ActivityResult?) {
    val authCode = if (result?.resultCode == Activity.RESULT_OK) {
      // An OK result without a code extra also yields null and is treated as failure.
      result?.data?.getStringExtra("code")
    } else {
      null
    }
    handleAuthCode(authCode)
  }

  private fun handleAuthCode(authCode: String?) {
    // An empty code fails the same as null, so only a non-empty code reaches the view model.
    if (authCode.isNullOrEmpty()) dismissWithFailure() else loginViewModelDelegate.value.submitAuthCode(authCode)
  }

  private fun onRootClick(view: View) {
    // Consumes clicks on the root view so they do not fall through.
  }

  private fun dismissWithFailure() {
    dismiss()
    loginStatusViewModelDelegate.value.postStatus(false)
  }

  private fun finishWithToken(token: Token?) {
    dismiss()
    // A null token is reported as false, so the host gets the same status for a failed exchange as
    // for a cancelled login.
    loginStatusViewModelDelegate.value.postStatus(token != null)
  }
}
