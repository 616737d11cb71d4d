/*
 * Wraps one guide category as a list row; being a data class, rows with the same category are
 * equal.
 */
package app.guide

data class CategoryRow(@JvmField val category: GuideCategory) : ListRow()
