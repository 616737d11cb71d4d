package app.guide

/**
 * A row of the guide's channel list: a header, a category or a channel.
 */
sealed class ListRow
