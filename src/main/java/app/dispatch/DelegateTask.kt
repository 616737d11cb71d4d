/*
 * Packs many small deferred computations into one function object. The constructor stores an index
 * that picks a branch and two untyped objects that each branch casts to the types it expects, and
 * invoke runs that branch on demand. Most branches resolve a ViewModelProvider.Factory from a
 * lazily created ViewModelStoreOwner and fall back to one screen's own default factory. Two
 * branches build Room query collectors for series and VOD rows, one drives a frame-reading loop
 * and reports how it ended, and two assemble values from other helpers. The casts are unchecked,
 * so an index paired with objects of the wrong types fails with ClassCastException at invoke time,
 * not at construction.
 */
package app.dispatch

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery

import app.db.iptv.EpisodeReader
import app.db.iptv.StreamFlowCollector
import app.flow2.MovieDetailFragment
import app.guide.LiveTvGuideFragment
import app.guide2.LiveTvFragment
import app.home.HomeFragment
import app.home.HomePhoneFragment
import app.live.PlayerHolder
import app.movie.detail.VodBrowseFragment
import app.movie.detail.VodQuery
import app.movie.detail.VodViewModel
import app.phone.detail.DetailFragment
import app.phone.detail.DetailFragment2
import app.player.PlayerHost
import app.series.SeriesDetailViewModel
import app.series.SeriesFragment
import app.series.SeriesQuery
import app.series3.SeriesDetailFragment
import app.settings.SettingsFragment

import gl.j0
import gl.x0_2

import java.io.IOException
import java.util.Collections

/**
 * The index picks the branch in invoke, and provider and argument must match the types that branch
 * casts to; any index outside 0 to 17, including a negative one, runs the final branch.
 */
class DelegateTask(
    val index: Int,
    val provider: Any?,
    val argument: Any?,
) : () -> Any? {

    // Same fields, with the two objects passed in the other order.
    constructor(argument: Any?, provider: Any?, index: Int, marker: Boolean) : this(index, provider, argument)

    override fun invoke(): Any? {
        return when (index) {
            0 -> {
                // Reading value creates the owner if the Lazy has not done so yet; a factory
                // supplied by that owner wins, and only when it has none is the provider's own
                // default factory used.
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as SearchFragment).defaultViewModelProviderFactory
            }
            1 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as MovieDetailFragment).defaultViewModelProviderFactory
            }
            2 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as SeriesFragment).defaultViewModelProviderFactory
            }
            3 -> {
                val seriesDao = (provider as SeriesDetailViewModel).seriesDao
                // buildQuery turns the query object into a Room query, which is copied into a
                // RoomSQLiteQuery and converted to a RoomRawQuery so its SQL and bound arguments
                // can be wrapped again.
                val sourceQuery = SeriesDetailViewModel.buildQuery(argument as SeriesQuery)
                val rawQuery = RoomSQLiteQuery.copyFrom(sourceQuery).toRoomRawQuery()
                // The new RoomRawQuery keeps the SQL but binds through EpisodeReader; the selector
                // 0 passed here is also passed to the collector below, and branch 7 passes 1 to
                // both.
                val pagedQuery = RoomRawQuery(rawQuery.sql, EpisodeReader(rawQuery, 0))
                StreamFlowCollector(pagedQuery, seriesDao, seriesDao.database, arrayOf("series_v2"), 0)
            }
            4 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as SettingsFragment).defaultViewModelProviderFactory
            }
            5 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as PlayerHost).defaultViewModelProviderFactory
            }
            6 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as VodBrowseFragment).defaultViewModelProviderFactory
            }
            7 -> {
                val vodDao = (provider as VodViewModel).vodDao
                // Same steps as branch 3, using VodViewModel.buildQuery, the vod_v2 table name and
                // selector 1.
                val sourceQuery = VodViewModel.buildQuery(argument as VodQuery)
                val rawQuery = RoomSQLiteQuery.copyFrom(sourceQuery).toRoomRawQuery()
                val pagedQuery = RoomRawQuery(rawQuery.sql, EpisodeReader(rawQuery, 1))
                StreamFlowCollector(pagedQuery, vodDao, vodDao.database, arrayOf("vod_v2"), 1)
            }
            8 -> {
                val connection = argument as lm.n_2
                val reader = provider as lm.r_2
                // Reads frames until the peer closes the connection.
                try {
                    // The first read passes true and must succeed; a false result becomes an
                    // IOException, so it takes the same exit as a read failure.
                    if (!reader.f(true, this)) {
                        throw IOException("Required SETTINGS preface not received")
                    }
                    // Later reads pass false, and the empty body means all the work happens inside
                    // f; the loop stops the first time it returns false.
                    while (reader.f(false, this)) {
                    }
                } catch (e: IOException) {
                    // An IOException is reported with codes 2 and 2 plus the exception, then
                    // swallowed, so invoke returns Unit instead of failing.
                    connection.f(2, 2, e)
                    fm.b_2.d(reader)
                    return Unit
                } catch (e: Throwable) {
                    // Any other throwable is reported with codes 3 and 3 and no cause, then
                    // rethrown.
                    connection.f(3, 3, null)
                    fm.b_2.d(reader)
                    throw e
                }
                // The normal end reports 1 and 9; each of the three exits passes the reader to
                // fm.b_2.d exactly once.
                connection.f(1, 9, null)
                fm.b_2.d(reader)
                Unit
            }
            9 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as DetailFragment).defaultViewModelProviderFactory
            }
            10 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as DetailFragment2).defaultViewModelProviderFactory
            }
            11 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as HomeFragment).defaultViewModelProviderFactory
            }
            12 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as HomePhoneFragment).defaultViewModelProviderFactory
            }
            13 -> {
                val attributes = j0.c
                val constructor = (argument as tj.h_2).o()
                // The argument list is always empty and the final flag is always false, so only
                // the constructor taken from the argument's o() changes from call to call.
                val arguments = Collections.emptyList<Any?>()
                val scopeFactory = IndexedTask(this, 26)
                val storageManager = fl.l_2.e
                gl.f_2.s(attributes, constructor, arguments, zk.k_2(storageManager, scopeFactory), false)
            }
            14 -> {
                val result = pl.f_2()
                // Each element of the argument's i() is cast to qj.t_2 and mapped through b_4 with
                // the provider, in iteration order; an empty collection gives an empty result.
                for (descriptor in (argument as tj.t_2).i() as Collection<qj.t_2>) {
                    result.add(descriptor.b_4(provider as x0_2))
                }
                result
            }
            15 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as PlayerHolder).defaultViewModelProviderFactory
            }
            16 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as LiveTvGuideFragment).defaultViewModelProviderFactory
            }
            17 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as LiveTvFragment).defaultViewModelProviderFactory
            }
            else -> {
                // Used for every index not listed above.
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (provider as SeriesDetailFragment).defaultViewModelProviderFactory
            }
        }
    }
}
