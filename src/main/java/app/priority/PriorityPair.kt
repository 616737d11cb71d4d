package app.priority

import app.filter.Timestamp

/**
 * The languages sources are ranked by: [first] alone when [singleMode] (a language filter is set), else
 * the first and second sort languages.
 */
data class PriorityPair(val first: Timestamp?, val second: Timestamp? = null, val singleMode: Boolean)
