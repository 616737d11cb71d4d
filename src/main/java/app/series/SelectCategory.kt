package app.series

import base.SeriesMapper

/**
 * Data class, so two selections are equal when their category ids match.
 */
data class SelectCategory(
        val categoryId: String
) : SeriesMapper()

/** The series tab's retry: its categories are loaded again. */
object FeaturedCollector : SeriesMapper()
