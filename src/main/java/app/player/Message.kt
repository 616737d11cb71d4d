/*
 * Player event that carries a single piece of text.
 */
package app.player

data class Message(val text: String) : PlayerEvent
