/*
 * Failure variant of SeriesDetailState that carries only a message string.
 */
package app.series

data class Error(val message: String) : SeriesDetailState()
