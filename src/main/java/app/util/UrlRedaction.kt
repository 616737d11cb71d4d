package app.util

/**
 * A URL fit for a log: scheme and host only, as addon URLs carry the user's keys in their path or
 * query ("https://host/…").
 */
fun String.redactUrl(): String {
    val uri = runCatching { java.net.URI(trim()) }.getOrNull()
    val host = uri?.host ?: return "<redacted>"
    return "${uri.scheme ?: "http"}://$host/…"
}
