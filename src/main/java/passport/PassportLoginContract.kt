/*
 * Turns a PassportLoginRequest into extras for WebAuthActivity and maps that activity's result to
 * 1 or 0. The SSL error handling extra is always sent as false.
 */
package passport

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.pelvivio.consumer.passport.activity.WebAuthActivity

/**
 * Runs the web login screen; the result is 1 when a token was obtained and saved, 0 otherwise.
 */
class PassportLoginContract : ActivityResultContract<PassportLoginRequest, Int?>() {

    override fun createIntent(context: Context, input: PassportLoginRequest): Intent =
        Intent(context, WebAuthActivity::class.java)
            .putExtra("com.activenetwork.result.contract.extra.authUrl", input.authUrl)
            .putExtra("com.activenetwork.result.contract.extra.redirectUri", input.redirectUri)
            .putExtra("com.activenetwork.result.contract.extra.enablePost", input.enablePost)
            .putExtra("com.activenetwork.result.contract.extra.handleSslError", false)

    override fun parseResult(resultCode: Int, intent: Intent?): Int? {
        // Success needs both a RESULT_OK code and the AUTH_SUCCESS extra set to true. A cancelled
        // activity, a missing intent or a missing extra gives 0, so the nullable result is never
        // null here.
        val success = resultCode == Activity.RESULT_OK &&
            intent?.getBooleanExtra("com.activenetwork.result.contract.extra.AUTH_SUCCESS", false) == true
        return if (success) 1 else 0
    }
}
