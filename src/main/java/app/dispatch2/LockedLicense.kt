package app.dispatch2

/**
 * Locked license state.
 * @param activationCode Activation code for the locked license.
 * @param reason Why the license is locked.
 */
data class LockedLicense(
    val activationCode: String,
    val reason: DenialReason
) : LicenseState() {
    /**
     * Prints as Locked(activationCode=…, reason=…), with the activation code included in full.
     */
    override fun toString(): String = "Locked(activationCode=$activationCode, reason=$reason)"
}
