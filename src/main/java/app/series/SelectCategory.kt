package app.series

import base.SeriesMapper

/**
 * Data class, so two selections are equal when their category ids match.
 */
data class SelectCategory(
        val categoryId: String
) : SeriesMapper()
