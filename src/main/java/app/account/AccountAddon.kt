package app.account

/**
 * An addon listed on the account.
 */
data class AccountAddon(
    val id: String,
    val name: String,
    val url: String,
    val kind: String,
    val enabled: Boolean,
    val assignedTo: String,
)
