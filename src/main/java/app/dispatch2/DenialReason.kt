package app.dispatch2

/** Why a [LockedLicense] is locked; the activation screen shows a text for each. */
enum class DenialReason {
    PENDING,
    EXPIRED,
    DEACTIVATED,
    TRIAL_ENDED,
    OFFLINE_TOO_LONG
}
