/*
 * Groups a server URL, username and password as one set of login details.
 */
package app.home

data class HomeCreds(
    val serverUrl: String,
    val username: String,
    val password: String
)
