/*
 * Holds the YouTube video id extracted from a trailer link.
 */
package app.trailer

data class ParsedTrailer(val youtubeId: String)
