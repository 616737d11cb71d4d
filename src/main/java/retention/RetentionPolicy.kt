package retention

import javax.inject.Inject

/**
 * How long cached data is kept: a cached series not refreshed within [seriesWindowDays] is pruned
 * unless it is a favourite.
 */
class RetentionPolicy @Inject constructor() {
    val seriesWindowDays: Int = 30
}
