package app.dispatch2

/**
 * Active license state.
 *
 * @param tier License tier.
 * @param isTrial Whether the license is a trial.
 */
data class ActiveLicense @JvmOverloads constructor(
    val tier: String,
    val isTrial: Boolean = false
) : LicenseState() {
    /**
     * Prints as Active(tier=…, isTrial=…). Java callers can also build it from the tier alone,
     * with isTrial false.
     */
    override fun toString(): String = "Active(tier=$tier, isTrial=$isTrial)"
}
