/*
 * Failure state carrying the message shown in place of the grid.
 */
package mg

data class ErrorState(val message: String) : ContentState() {
    override fun toString() = "Error(message=$message)"
}
