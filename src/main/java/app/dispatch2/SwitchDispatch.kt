/*
 * Turns a single-argument call into one of several callbacks. The choice rests on a case number
 * and two captured values. Some cases rank TMDB movie or TV matches. Some store focus or row state
 * for the series and VOD browse screens, or tint poster glows. Others debounce preview loading,
 * route sidebar clicks, and run Room reads and inserts on a SQLiteConnection. Each instance keeps
 * its case number and captures for life, and each call casts the captures and the argument to the
 * types its case expects.
 */
package app.dispatch2

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomRawQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import app.cache.DebridCacheDao_Impl
import app.cache.DebridLinkDao_Impl
import app.converter.Converters
import app.customize.CategoryChooser
import app.customize.CustomizeHomeFragment
import app.customize.CustomizeViewModel
import data.series.SeriesWithSeasonsAndEpisodes
import app.db.CategoryDao_Impl
import app.db.EpisodeDao_Impl
import app.db.FavoriteDao_Impl
import app.db.LiveStreamDao_Impl
import app.db.MovieDao_Impl
import app.db.SeriesDao_Impl
import app.db.WatchedStateDao_Impl
import app.debrid.DebridItem
import app.home.HomeFragment
import app.home.HomeViewModel
import app.stream.MovieDetailState
import app.movie.detail.MovieViewHolder
import app.movie.detail.VodBrowseFragment
import app.movie.detail.VodFocusArea
import app.palette.GlowPainter
import app.palette.PosterPalette
import app.prefs.ProgressRepository
import app.readonly.StringUtils
import app.series.RowStateCache
import app.series.SeriesAdapter
import app.series.SeriesBrowseFragment
import app.series.SeriesFocusArea
import app.series.SeriesRow
import app.series.SeriesViewHolder
import app.state.RowState
import app.tmdb.TitleNormalizer

import com.debridxtream.tv.R
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShow
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.SidebarItem
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel

/**
 * One invokable object: caseIndex picks the branch, and firstCapture and secondCapture carry that
 * branch's context. The secondary constructor fixes case 1 and captures the release year and
 * language.
 */
class SwitchDispatch(val caseIndex: Int, val firstCapture: Any?, val secondCapture: Any?) : (Any?) -> Any? {

    // The normalizer is only taken so callers can pass it; the title lookup below is static.
    constructor(normalizer: TitleNormalizer, releaseYear: Int?, lang: String?) : this(1, releaseYear, lang)

    /**
     * A wrong capture or argument type for the chosen case fails with a ClassCastException at the
     * first cast.
     */
    override operator fun invoke(p0: Any?): Any? {
        // Any caseIndex not matched below, including negatives and numbers above 28, falls into
        // the last branch.
        return when (caseIndex) {
            // 0 (the licence document's registration) is app.dispatch2.LicenseDocSuccessListener.
            1 -> {
                val releaseYear = this.firstCapture as Int?
                val lang = this.secondCapture as String?

                val match = p0 as TmdbMovie
                // A TMDB result with no id yields null instead of a triple.
                val tmdbId = match.id ?: return null
                // Only the first four characters of the release date are parsed, e.g. "2012-05-01"
                // gives 2012, while "" or "n/a" gives null.
                val tmdbYear = match.releaseDate?.take(4)?.toIntOrNull()
                val tmdbTitle = TitleNormalizer.normalize(match.title ?: match.originalTitle ?: "")

                // If either year is unknown, the distance becomes 99. For example, a release year
                // of 2010 against a TMDB year of 2012 gives 2.
                val yearDiff = if (releaseYear != null && tmdbYear != null)
                    Math.abs(releaseYear - tmdbYear) else 99
                // Tier 0 only when the language value equals the normalized TMDB title exactly,
                // otherwise 1.
                val langTier = if (lang != null && tmdbTitle != null &&
                    lang == tmdbTitle) 0 else 1

                // The result holds tier, year distance and id in that order, so smaller first
                // values mean a closer match.
                Triple(langTier, yearDiff, tmdbId)
            }
            2 -> {
                this.firstCapture as RowStateCache
                this.secondCapture as SeriesRow
                p0 as RowState
                // Stores the row's state under its key, replacing any state saved earlier for the
                // same row.
                this.firstCapture.states[this.secondCapture.key] = p0
                Unit
            }
            3 -> {
                this.firstCapture as SeriesBrowseFragment
                this.secondCapture as ArrayList<XtreamCategory>
                val index = p0 as Int
                // Category focus on the series screen: the focus object is updated in place and
                // then persisted.
                val fid1 = this.firstCapture.focus
                // An index outside the list gives null here, so the previous categoryId is kept
                // while the index still changes.
                val categoryId1 = this.secondCapture.getOrNull(index)?.category_id
                fid1.area = SeriesFocusArea.CATEGORIES
                fid1.categoryIndex = index
                if (categoryId1 != null) fid1.categoryId = categoryId1
                // Runs after all fields are set, so the saved focus never mixes old and new
                // values.
                this.firstCapture.persistFocus()
                Unit
            }
            // 4 (the series grid's focused series) is app.series.SwitchDispatch.
            5 -> {
                val url = this.firstCapture as String
                val view = this.secondCapture as SeriesViewHolder

                // Masking with 0xFFFFFF drops whatever alpha the palette returned and keeps only
                // the RGB part.
                val base = PosterPalette.accentColor(url, p0 as Drawable, 0xA78BFA) and 0xFFFFFF
                // The AND keeps 0x59000000, so the glow gets alpha 0x59 (89 of 255, about 35%)
                // over the poster's RGB.
                GlowPainter.paint(view.glow, ((0x59000000 and 0xff000000.toInt()) or base), 2)
                Unit
            }
            // 6 (the home rows' chosen categories) is app.settings.SwitchDispatch.
            // 7-10 (the insert lambdas of the category, live, VOD and favourite stores) are app.db.iptv.SwitchDispatch.
            11 -> {
                this.firstCapture as String
                this.secondCapture as SeriesDao_Impl
                val episodeEntity = p0 as SQLiteConnection

                // Loads one series by id together with its seasons and episodes, using a single
                // prepared statement.
                val p0_ = episodeEntity.prepare("SELECT * FROM series_v2 WHERE seriesId = ?")
                try {
                    // The id is bound to the only placeholder, at 1-based index 1.
                    p0_.bindText(1, this.firstCapture)
                    val i0 = getColumnIndexOrThrow(p0_, "seriesId")
                    val i1b = getColumnIndexOrThrow(p0_, "name")
                    val i2b = getColumnIndexOrThrow(p0_, "cover")
                    val i3b = getColumnIndexOrThrow(p0_, "plot")
                    val i4b = getColumnIndexOrThrow(p0_, "cast")
                    val i5b = getColumnIndexOrThrow(p0_, "director")
                    val i6b = getColumnIndexOrThrow(p0_, "genre")
                    val i7b = getColumnIndexOrThrow(p0_, "releaseDate")
                    val i8b = getColumnIndexOrThrow(p0_, "rating")
                    val i9b = getColumnIndexOrThrow(p0_, "rating5based")
                    val i10b = getColumnIndexOrThrow(p0_, "categoryId")
                    val i11b = getColumnIndexOrThrow(p0_, "category_ids")
                    val i12b = getColumnIndexOrThrow(p0_, "backdrop_path")
                    val i13b = getColumnIndexOrThrow(p0_, "youtube_trailer")
                    val i14b = getColumnIndexOrThrow(p0_, "num")
                    val i15b = getColumnIndexOrThrow(p0_, "cachedAt")
                    val map_ = ArrayMap<String, ArrayList<Any?>>(0)
                    val map_2 = ArrayMap<String, ArrayList<Any?>>(0)
                    // First pass: each row's seriesId gets an empty list in both maps, so the
                    // loaders below have keys to fill.
                    while (p0_.step()) {
                        val sk = p0_.getText(i0)
                        if (!map_.containsKey(sk)) map_[sk] = arrayListOf()
                        val ek = p0_.getText(i0)
                        if (!map_2.containsKey(ek)) map_2[ek] = arrayListOf()
                    }
                    // Rewinds the statement so the same result can be stepped again after the
                    // seasons and episodes are loaded.
                    p0_.reset()
                    // Both maps go to the DAO with the same connection before the series row
                    // itself is read.
                    this.secondCapture.loadSeasons(episodeEntity, map_)
                    this.secondCapture.loadEpisodes(episodeEntity, map_2)
                    // With no matching row, the result is null. Otherwise only the first row is
                    // turned into an entity.
                    val item = if (p0_.step()) {
                        val seriesId = p0_.getText(i0)
                        val name = if (p0_.isNull(i1b)) null else p0_.getText(i1b)
                        val cover = if (p0_.isNull(i2b)) null else p0_.getText(i2b)
                        val plot = if (p0_.isNull(i3b)) null else p0_.getText(i3b)
                        val cast = if (p0_.isNull(i4b)) null else p0_.getText(i4b)
                        val director = if (p0_.isNull(i5b)) null else p0_.getText(i5b)
                        val genre = if (p0_.isNull(i6b)) null else p0_.getText(i6b)
                        val releaseDate = if (p0_.isNull(i7b)) null else p0_.getText(i7b)
                        val rating = if (p0_.isNull(i8b)) null else p0_.getText(i8b)
                        // The five-star rating is read as a double, while the other nullable text
                        // columns stay strings.
                        val rating5based = if (p0_.isNull(i9b)) null else p0_.getDouble(i9b)
                        val categoryId = if (p0_.isNull(i10b)) null else p0_.getText(i10b)
                        val categoryIdsJson = p0_.getText(i11b)
                        val parser = Converters.parser
                        val ent = SeriesEntity(
                            seriesId,
                            name,
                            cover,
                            plot,
                            cast,
                            director,
                            genre,
                            releaseDate,
                            rating,
                            rating5based,
                            categoryId,
                            StringUtils.toStringList(categoryIdsJson),
                            StringUtils.toStringList(p0_.getText(i12b)),
                            if (p0_.isNull(i13b)) null else p0_.getText(i13b),
                            if (p0_.isNull(i14b)) null else p0_.getLong(i14b).toInt(),
                            p0_.getLong(i15b),
                        )
                        SeriesWithSeasonsAndEpisodes(
                            ent,
                            map_.getValue(p0_.getText(i0)),
                            map_2.getValue(p0_.getText(i0))
                        )
                    } else null
                    item
                } finally { p0_.close() }
            }
            // 12-16 (the series, series page, episode, VOD page and watched-state rows) are app.db.iptv.SwitchDispatch.
            17 -> {
                val fen = this.firstCapture as MovieDetailActivity
                val xb = this.secondCapture as Function0<*>
                // A true argument shows the overlay and false hides it. The callback then runs
                // after the flag has changed.
                fen.isOverlayHidden = !(p0 as Boolean)
                xb()
                Unit
            }
            18 -> {
                this.firstCapture as VodBrowseFragment
                this.secondCapture as ArrayList<XtreamCategory>
                val index = p0 as Int
                val fid1 = this.firstCapture.focus
                // Same pattern as the series category focus, but for the VOD screen: an
                // out-of-range index keeps the old categoryId.
                val categoryId1 = this.secondCapture.getOrNull(index)?.category_id
                fid1.area = VodFocusArea.CATEGORIES
                fid1.categoryIndex = index
                if (categoryId1 != null) fid1.categoryId = categoryId1
                this.firstCapture.persistFocus()
                Unit
            }
            19 -> {
                this.firstCapture as MovieDetailState
                this.secondCapture as VodBrowseFragment
                // Handles focus moving onto a movie in the VOD grid: the focus is recorded, then
                // the extras are loaded after a delay.
                val indexV = p0 as Int
                val step = VodBrowseFragment.ROWS
                try {
                    val movie = this.firstCapture.getItem(indexV) as XtreamVodInfo?
                    val fid2 = this.secondCapture.focus
                    val streamId = movie?.stream_id?.toString()
                    fid2.area = VodFocusArea.MOVIES
                    fid2.itemIndex = indexV
                    // The stored itemId only changes when the focused movie has a stream id.
                    if (streamId != null) fid2.itemId = streamId
                    if (movie != null) {
                        val ep = this.secondCapture
                        val pending = ep.pendingPreview
                        // Any pending extras load is cancelled first, so rapid focus moves only
                        // load extras for the movie focused last.
                        if (pending != null) ep.previewHandler.removeCallbacks(pending)
                        val fid = Runnable { ep.loadExtras(movie) }
                        ep.pendingPreview = fid
                        // Extras load 300 ms after focus settles, while bindDetails fills the
                        // visible details right away.
                        ep.previewHandler.postDelayed(fid, 300L)

                        this.secondCapture.bindDetails(movie)
                    }
                } catch (e: Exception) { }
                Unit
            }
            20 -> {
                val url = this.firstCapture as String
                val view = this.secondCapture as MovieViewHolder

                // Same glow recipe as the series poster, with a different fallback argument.
                val base = PosterPalette.accentColor(url, p0 as Drawable, 0x00F0FF) and 0xFFFFFF
                GlowPainter.paint(view.glow, ((0x59000000 and 0xff000000.toInt()) or base), 2)
                Unit
            }
            21 -> {
                this.firstCapture as DebridSeeAllActivity
                this.secondCapture as RecyclerView
                p0 as DebridItem
                val columns = DebridSeeAllActivity.SPAN_COUNT
                val fen2 = this.firstCapture
                val h = fen2.previewHandler
                val token = fen2.pendingPreview
                // Debounces the backdrop preview: an earlier pending preview is removed before a
                // new one may be posted.
                if (token != null) h.removeCallbacks(token)
                // Backdrop is preferred and the poster is the fallback. With neither, no preview
                // is scheduled, but the old one is still cancelled.
                val diffUrl = p0.backdrop ?: p0.poster

                if (diffUrl != null) {
                    val fid = Runnable { fen2.showPreview(diffUrl) }
                    fen2.pendingPreview = fid
                    h.postDelayed(fid, 300L)
                }
                // The focused position is only updated when the grid has a focused child inside an
                // item view.
                val focused = this.secondCapture.getFocusedChild()
                if (focused != null) {
                    val vh = this.secondCapture.findContainingItemView(focused)
                    if (vh != null) {
                        val holder = this.secondCapture.P(vh)
                        if (holder != null) {
                            fen2.focusedPosition = holder.b()
                        }
                    }
                }
                Unit
            }
            22 -> {
                this.firstCapture as ContinueWatchingItem
                val watched = this.secondCapture as String
                val next = p0 as ContinueWatchingItem
                // Returns a Boolean. An item with the same contentId as the captured one is always
                // true. Any other item is true only if its content key equals the captured string.
                if (next.contentId != this.firstCapture.contentId) {
                    val progressCache = ProgressRepository.cache
                    StringUtils.contentKey(next) == watched
                } else {
                    true
                }
            }
            23 -> {
                val listener = this.firstCapture as (Any?) -> Any?
                val dialog = this.secondCapture as Dialog
                val key = p0 as Int
                // The chosen key reaches the listener before the dialog is dismissed.
                listener.invoke(key)
                dialog.dismiss()
                Unit
            }
            24 -> {
                this.firstCapture as List<SidebarItem>
                this.secondCapture as HomeFragment
                val pos = p0 as Int
                // A missing position or an unknown id does nothing. Ids 0 and 2–6 navigate to a
                // named destination, and id 1 only moves the sidebar selection to index 1.
                val item = this.firstCapture.getOrNull(pos)
                when (item?.id) {
                    0 -> this.secondCapture.navViewModel.navigate("search")
                    1 -> {
                        this.secondCapture.sidebarViewModel.selectedIndex = 1
                        this.secondCapture.sidebarAdapter.setSelected(this.secondCapture.sidebarViewModel.selectedIndex)
                    }
                    2 -> this.secondCapture.navViewModel.navigate("live")
                    3 -> this.secondCapture.navViewModel.navigate("movies")
                    4 -> this.secondCapture.navViewModel.navigate("series")
                    5 -> this.secondCapture.navViewModel.navigate("debrid")
                    6 -> this.secondCapture.navViewModel.navigate("settings")
                }
                Unit
            }
            25 -> {
                val viewModel = this.firstCapture as HomeViewModel
                val title = this.secondCapture as String
                val show = p0 as TmdbTvShow
                // A show with no name or original name, or one whose name does not normalize,
                // yields null.
                val showTitle = show.name ?: show.originalName ?: return null
                val showNorm = viewModel.normalizeTitle(showTitle) ?: return null
                val tier = when {
                    // Tier 0 for an exact normalized match, 1 when the two titles pass the
                    // rl.m_2.m0 check in either order, else 5.
                    showNorm == title                                                      -> 0
                    rl.m_2.m0(showNorm, title, false) || rl.m_2.m0(title, showNorm, false) -> 1
                    else                                                                   -> 5
                }
                // Popularity is negated so a smaller second value means a more popular show. A
                // missing popularity counts as 0.0.
                Triple(tier, -(show.popularity ?: 0.0), show)
            }
            26 -> {
                this.firstCapture as Job
                val sink = this.secondCapture as SendChannel<Any?>
                val data = p0
                // The job is cancelled before the value is handed on, so it is not still running
                // when the receiver gets the value.
                this.firstCapture.cancel(null)
                // trySend does not suspend, so this works from non-coroutine callbacks. Its result
                // is not checked.
                sink.trySend(data)
                Unit
            }
            27 -> {
                this.firstCapture as DebridCacheDao_Impl
                this.secondCapture as List<Any?>
                val data = p0 as SQLiteConnection
                // Inserts the captured list of cache entities through the DAO's insert adapter on
                // the given connection.
                this.firstCapture.insertAdapter.insert(data, this.secondCapture)
                Unit
            }
            28 -> {
                this.firstCapture as String
                this.secondCapture as ArrayList<String>
                val db = p0 as SQLiteConnection
                val sql_ = this.firstCapture
                // Runs the captured SQL once, binding each string in order to parameters 1, 2, 3
                // and so on.
                val stmt = db.prepare(sql_)
                try {
                    // The list must not hold more strings than the statement has placeholders,
                    // since binding past the last one fails.
                    for ((index, item) in this.secondCapture.withIndex()) stmt.bindText(index + 1, item)
                    stmt.step()
                } finally { stmt.close() }
                Unit
            }
            else -> {
                this.firstCapture as DebridLinkDao_Impl
                this.secondCapture as List<Any?>
                val db = p0 as SQLiteConnection
                // Debrid link insert on the given connection, also reached by every unmatched
                // caseIndex.
                this.firstCapture.insertAdapter.insert(db, this.secondCapture)
                Unit
            }
        }
    }
}
