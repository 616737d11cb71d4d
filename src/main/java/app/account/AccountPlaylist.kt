package app.account

/**
 * A playlist listed on the account.
 */
data class AccountPlaylist(
    val id: String,
    val name: String,
    val url: String,
    val username: String,
    val password: String,
    val enabled: Boolean,
    val isXtream: Boolean,
    val createdAtMs: Long,
    val assignedTo: String,
)
