/*
 * Treats a value's check as failed: later conditions change nothing, and a() acts on the failure
 * according to the verification mode.
 */
package androidx.window.core

import androidx.window.core.Logger

internal class a_2(
    private val value: Any,
    private val tag: String,
    private val message: String,
    private val logger: Logger,
    private val verificationMode: SpecificationComputer.VerificationMode,
) : SpecificationComputer() {

    /**
     * Built once at construction, with the top two stack frames dropped from its trace.
     */
    private val exception =
        WindowStrictModeException(b(value, message)).apply {
            stackTrace = stackTrace.drop(2).toTypedArray()
        }

    /**
     * Ignores the condition and returns itself, so the failure stands.
     */
    override fun c(message: String, condition: (Any) -> Boolean): SpecificationComputer =
        this

    override fun a(): Any? =
        when (verificationMode) {
            SpecificationComputer.VerificationMode.STRICT -> throw exception
            SpecificationComputer.VerificationMode.LOG -> {
                logger.log(tag, b(value, message))
                null
            }
            SpecificationComputer.VerificationMode.QUIET -> null
        }
}
