/*
 * Pairs a subtitle URL with a language string that may be null.
 */
package app.player

data class ParsedSubtitle(val url: String, val language: String?)
