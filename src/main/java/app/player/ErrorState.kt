/*
 * Error state that holds a message; its toString prints it as Error(message=...).
 */
package app.player

data class ErrorState(val message: String) : EmptyBase() {
    override fun toString(): String = "Error(message=$message)"
}
