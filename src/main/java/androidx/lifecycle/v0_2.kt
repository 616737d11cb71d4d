/*
 * Acts as many small no-argument lambdas in one class: the integer tag a_3 picks the action and b
 * is the one object it works on. Each branch casts b to the type it expects, so an instance built
 * with a tag and an object that don't match fails with ClassCastException when invoked. The
 * actions include restoring list focus in series and movie screens, rebinding episode progress,
 * building a SQLite helper, making paging refresh events, opening parental-control preferences and
 * forwarding to a wrapped Callable, Runnable or Function0. A tag with no branch returns Unit.
 */
package androidx.lifecycle

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.datastore.preferences.protobuf.j1_2
import androidx.paging.LoadType
import androidx.recyclerview.widget.RecyclerView

import app.series.DeferredAction
import app.series.DetailController
import app.series.FocusRestorer
import series.ScrollRunnable
import series.SeriesAdapterProvider
import series.SeriesFocusArea
import series.SeriesSource
import app.series.SourcesSheet

import player.PlayerUiState
import app.player.PlayerViewModel
import app.player.SeamlessSwitchController

import app.movie.detail.FocusRestoreRunnable
import movie.MovieAdapterProvider
import movie.MovieFocusArea
import movie.MovieSource
import movie.SourceAdapter
import app.movie.detail.SourceSet

import panels.PanelViews
import mg.DiscoveryViewModel
import app.util2.AdultFilter
import app.ui2.SearchBar
import app.home.ApiSource
import app.home.HomeViewHost
import app.guide.EpgChipController
import app.guide.LiveTvGuideFragment

import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.remote.interceptor.CacheInterceptor
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity

import java.io.File
import java.util.concurrent.Callable
import kotlin.jvm.functions.Function0

/**
 * The tag and the object are fixed at construction, so every call on one instance runs the same
 * branch.
 */
class v0_2(
    @JvmField val b: Any?,
    @JvmField val a_3: Int,
) : Function0<Any?> {
    /**
     * Branches that run only for their side effects return Unit. The other branches return the
     * value they compute.
     */
    override fun invoke(): Any? = when (a_3) {
        0 -> u0_2.e(b as g1_2)
        1 -> {
            // Restores the saved category or series position once the lists have items.
            val restorer = b as FocusRestorer
            val area = restorer.savedTarget as SeriesFocusArea
            val panel = restorer.summary as PanelViews
            // The saved focus area picks the list to restore: ordinal 0 is the category list and
            // ordinal 1 is the content list. Any other ordinal throws.
            when (area.ordinal) {
                0 -> {
                    val list = panel.categoryList as RecyclerView
                    val count = list.adapter?.itemCount ?: 0
                    // An empty list, or one with no adapter, is skipped because coerceIn(0, count
                    // - 1) throws on the empty range 0..-1.
                    if (count > 0) {
                        val adapter = list.adapter as? SourceAdapter
                        val catId = restorer.title
                        // The saved category id is looked up first. indexOfFirst gives -1 when the
                        // id is missing, and takeIf turns that into null.
                        val byId = catId?.let { id ->
                            ((restorer.holder as SeriesAdapterProvider).fragment.categories as List<*>)
                                .indexOfFirst { (it as XtreamCategory).category_id == id }
                        }?.takeIf { it >= 0 }
                        // detailPos is the fallback, and -1 in it means no position was saved. For
                        // example, an unknown id with detailPos 7 and 5 items posts position 4
                        // after clamping.
                        val pos = byId ?: restorer.detailPos.takeIf { it != -1 }
                        if (pos != null) {
                            // Posting runs the scroll later from the view's message queue, not
                            // during this call. The movie path passes 3 where this passes 0.
                            list.post(DeferredAction(restorer, pos.coerceIn(0, count - 1), 0, adapter))
                        }
                    }
                }

                1 -> {
                    val supplier = restorer.supplier as SeriesAdapterProvider
                    // The supplier is invoked again for the snapshot below, so the count and the
                    // snapshot come from separate calls.
                    val count = (supplier.invoke() as SeriesSource).itemCount
                    if (count > 0) {
                        // The series id is matched in the snapshot, and placeholdersBefore turns
                        // the match into an adapter position. For example, 20 leading placeholders
                        // and a match at index 3 give position 23.
                        val pos = (restorer.subtitle?.let { id ->
                            val snapshot = (supplier.invoke() as SeriesSource).snapshot()
                            val index = snapshot.items.indexOfFirst { it.series_id == id }
                            if (index >= 0) snapshot.placeholdersBefore + index else null
                        } ?: restorer.focusPos.takeIf { it != -1 })
                        if (pos != null) {
                            (panel.contentList as RecyclerView).post(
                                ScrollRunnable(
                                    restorer,
                                    pos.coerceIn(0, count - 1),
                                    2
                                )
                            )
                        }
                    }
                }

                else -> throw j1_2(0)
            }
            Unit
        }

        2 -> {
            val controller = b as DetailController
            val adapter = controller.cinEpisodeAdapter
            val progress = controller.episodeProgress
            val watched = controller.finishedEpisodeIds
            // Both collections are handed to the adapter, and its cache is emptied before the full
            // rebind so no entry built from the old progress survives.
            adapter.progress = progress
            adapter.watched = watched
            adapter.cache.clear()
            adapter.notifyDataSetChanged()
            Unit
        }

        3 -> (b as SourcesSheet).provideValue()
        4 -> c.z_2(b as c.b0_2)
        5 -> {
            val owner: w_2 = b as c5.e_2
            owner.o().a(c5.b_2(owner, 0))
            Unit
        }
        // 6 (the labels of the Stremio addon list) is app.settings.AddonLabels.
        7 -> (b as SeamlessSwitchController).activity.state
        8 -> {
            // A null player UI state yields null instead of a channel list.
            val uiState = ((b as PlayerViewModel).channelStore.state as wl.l1_2).j() as PlayerUiState?
            uiState?.channels
        }

        // The preferred view is asked for focus only while visible. If it is hidden or declines,
        // the fallback is asked, and the result says whether either view took focus.
        9 -> {
            val sourceSet = b as SourceSet
            (sourceSet.preferredView.visibility == View.VISIBLE && sourceSet.preferredView.requestFocus()) ||
                sourceSet.fallbackView.requestFocus()
        }
        // Same restoration as branch 1, but for movie lists.
        10 -> {
            // Restores the saved category or movie position once the lists have items.
            val restorer = b as FocusRestorer
            val area = restorer.savedTarget as MovieFocusArea
            val panel = restorer.summary as PanelViews
            when (area.ordinal) {
                0 -> {
                    val list = panel.categoryList as RecyclerView
                    val count = list.adapter?.itemCount ?: 0
                    if (count > 0) {
                        val adapter = list.adapter as? SourceAdapter
                        val catId = restorer.title
                        val byId = catId?.let { id ->
                            ((restorer.holder as MovieAdapterProvider).fragment.categories as List<*>)
                                .indexOfFirst { (it as XtreamCategory).category_id == id }
                        }?.takeIf { it >= 0 }
                        val pos = byId ?: restorer.detailPos.takeIf { it != -1 }
                        if (pos != null) {
                            // Same clamped position as the category path in branch 1, with 3 as
                            // the third argument.
                            list.post(DeferredAction(restorer, pos.coerceIn(0, count - 1), 3, adapter))
                        }
                    }
                }

                1 -> {
                    val supplier = restorer.supplier as MovieAdapterProvider
                    val count = (supplier.invoke() as MovieSource).itemCount
                    if (count > 0) {
                        val pos = (restorer.subtitle?.let { id ->
                            val snapshot = (supplier.invoke() as MovieSource).snapshot()
                            // Stream ids are compared as text, so an item whose stream_id is null
                            // never matches the saved id.
                            val index = snapshot.items.indexOfFirst { it.stream_id?.toString() == id }
                            if (index >= 0) snapshot.placeholdersBefore + index else null
                        } ?: restorer.focusPos.takeIf { it != -1 })
                        if (pos != null) {
                            (panel.contentList as RecyclerView).post(
                                FocusRestoreRunnable(
                                    restorer,
                                    pos.coerceIn(0, count - 1),
                                    0
                                )
                            )
                        }
                    }
                }

                else -> throw j1_2(0)
            }
            Unit
        }

        11 -> {
            val openHelper = b as h5.i
            val name = openHelper.b
            // A database name combined with openHelper.d set places the file under
            // noBackupFilesDir by absolute path. Otherwise the name goes through unchanged, even
            // when it is null.
            val helper: SQLiteOpenHelper = if (name != null && openHelper.d) {
                val file = File(openHelper.a_3.noBackupFilesDir, name)
                h5.h_2(
                    openHelper.a_3,
                    file.absolutePath,
                    h5.d_2(0),
                    openHelper.c,
                    openHelper.e
                )
            } else {
                h5.h_2(
                    openHelper.a_3,
                    openHelper.b,
                    h5.d_2(0),
                    openHelper.c,
                    openHelper.e
                )
            }
            // The write-ahead logging flag is applied to whichever of the two helpers was built.
            helper.setWriteAheadLoggingEnabled(openHelper.w)
            helper
        }

        12 -> {
            val event = oi.m_2.u0((((b as j4.g0_2).b.b as ch.r_2).c as j4.q_2).b()) as j4.n0_2?
            if (event is j4.j0 && event.a == LoadType.REFRESH) event else null
        }
        13 -> {
            val list = b as List<*>
            // The whole list becomes one page of a REFRESH event, built with the load states held
            // in j4.d0_2.d.
            val pages = listOf(j4.d3_2(0, list))
            val loadStates = j4.d0_2.d
            j4.j0(
                LoadType.REFRESH,
                pages,
                0,
                0,
                loadStates,
                null
            )
        }

        14 -> {
            (b as j4.c_2).l.c(Unit)
            Unit
        }

        15 -> {
            val activity = b as DebridSeeAllActivity
            (activity.viewModelDelegate.value as DiscoveryViewModel).loadNextPage()
            Unit
        }

        16 -> {
            val context = (b as AdultFilter).context
            // Encrypted preferences are tried first. Any exception while building the key or
            // opening them logs a warning and switches to a differently named plain file, so the
            // two stores keep separate values.
            val preferences: SharedPreferences = try {
                val keyBuilder = ch.r_2(context)
                keyBuilder.r()
                e5.b_2.a(context, "parental_controls", keyBuilder.b())
            } catch (e: Exception) {
                Log.w("ParentalControls", "EncryptedSharedPreferences unavailable; using plain fallback", e)
                context.getSharedPreferences("parental_controls_plain", Context.MODE_PRIVATE)
            }
            preferences
        }

        17 -> {
            (b as SearchBar).refresh()
            Unit
        }
        // Branches 18 and 19 return a fresh iterator over the captured array or iterable.
        18 -> (b as Array<*>).iterator()
        19 -> (b as Iterable<*>).iterator()
        20 -> {
            y5.b_2.a(b as q5.n_2)
            Unit
        }
        21 -> CacheInterceptor.createCache(b as CacheInterceptor)
        // Returns the captured object unchanged.
        22 -> b
        23 -> {
            (b as HomeViewHost).resetFocus()
            Unit
        }

        // The Callable's result is returned and any exception it throws propagates to the caller.
        // The Runnable and Function0 branches that follow discard results and return Unit.
        24 -> (b as Callable<*>).call()
        25 -> {
            (b as Runnable).run()
            Unit
        }

        26 -> {
            (b as Function0<*>).invoke()
            Unit
        }

        // Passes the literal name ":memory:" to the source's open call and returns its result.
        27 -> (b as ApiSource).open(":memory:")

        // The guide's day labels (the former else branch) moved to EpgChipController.dayLabels.
        else -> Unit
    }
}
