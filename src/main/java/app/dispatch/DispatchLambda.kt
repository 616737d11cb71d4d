/*
 * Picks one small callback by integer case number and runs it against two captured values, casting
 * each to the type that case expects. Some cases forward UI events (row clicks, search picks, sort
 * and filter choices) to fragments and screens. Others start playback or open a detail page, reset
 * preview animations, or unregister listeners and network callbacks. Most cases return Unit, but
 * case 25 returns a query source and case 19 returns the result of its call, so callers must know
 * which case they built.
 */
package app.dispatch

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.v0_2
import app.channel.OpenChannelTask
import app.content.DebridContentItem
import app.data.bind.StatementBinder
import app.data.query.EpisodeQuerySource
import app.detail.DetailFragments
import app.discover.FilterOption
import app.discover.SortOption
import app.dispatch3.DispatchRunnable
import app.fragment.ContentFragment
import app.guide.ActionRunnable
import app.guide.GuideChannel
import app.guide.GuideSearchAction
import app.guide.LiveTvGuideFragment
import app.guide2.LiveTvFragment
import app.live.EpgAdapter
import app.live.LiveUiState
import app.live.PreviewHost
import app.media.CodeUtils
import app.phone.browse.PhoneBrowseFragment
import app.phone.browse.PhoneBrowseItem
import app.player.ChannelSwitcher
import app.player.PlayerHelper
import app.player.PlayerTextHandler
import app.series.PlaybackState2
import app.series2.SeriesEpisodeRepository
import app.settings2.CredentialsPrefs
import app.settings2.HomePreferences
import app.settings.PreferenceListener
import app.stream.StreamSource
import app.ui.binding.BindingHolder
import app.ui.preview.PreviewViews
import app.ui2.DiscoverScreenHolder
import app.ui2.HomeAdapter
import app.ui2.HomeFragment
import app.ui2.LibraryScreen
import app.ui2.RowClickAction
import app.ui2.SearchBar
import app.ui2.StremioRowViewHolder
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbGenre
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import com.renvalor.debridxtreamiptv.data.model.toLiveStreamUrl
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0

/** Runs one of several small callbacks; [caseId] selects which, [receiver] and [argument] are its captured values. */
class DispatchLambda(@JvmField val caseId: Int, @JvmField val receiver: Any?, @JvmField val argument: Any?) : Function0<Any?> {
	/**
	 * Each branch casts receiver and argument without checks, so a DispatchLambda built with the
	 * wrong pair throws ClassCastException. Any caseId not listed here, such as 12, 13 or 24,
	 * falls to the else branch.
	 */
	override fun invoke(): Any? = when (caseId) {
		// The shared BooleanRef lets only the first call start the 150 ms fade to transparent;
		// later calls see true and do nothing until something resets it.
		5 -> { val imgPlaceholder = receiver as Ref.BooleanRef; val img = argument as ImageView
			if (!imgPlaceholder.element) { imgPlaceholder.element = true; img.animate().alpha(0f).setDuration(150).withEndAction(DispatchTask(img, 11)).start() }; Unit }
		26 -> { val fragment = receiver as LiveTvFragment; val binding = argument as View
			// uiState.value is read separately for each bind, and state is bound before selection,
			// then the adapter is told via f().
			fragment.bindState(binding, fragment.viewModel.uiState.value as LiveUiState); fragment.bindSelection(binding, fragment.viewModel.uiState.value as LiveUiState)
			fragment.adapter.f(); Unit }
		23 -> { val hold = receiver as PreviewViews; val deps = argument as PreviewHost
			(hold.previewImage as ImageView).apply { visibility = View.GONE; setImageDrawable(null) }
			(hold.contentView as View).apply { animate().cancel(); animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(300).setInterpolator(DecelerateInterpolator()).withEndAction(DispatchRunnable(deps, 22)).start() }; Unit }
		// A null row or one with isSelectable false is ignored, so no click reaches the adapter.
		15 -> { val window = receiver as StremioRowViewHolder; val adapter = argument as HomeAdapter; window.row?.takeIf { it.isSelectable }?.let { (adapter.onRowClick as RowClickAction).invoke(it) }; Unit }
		21 -> { val cancelNs = receiver as u5.b_2; val cb = argument as u5.a_2
		// remove returns true only if cb was present, so a repeated call with the same cb cannot
		// fire cancelNs.a.d() a second time; it fires only on the removal that empties the set,
		// under the lock on cancelNs.a.c.
		synchronized(cancelNs.a.c) { if (cancelNs.a.d.remove(cb) && cancelNs.a.d.isEmpty()) cancelNs.a.d() }; Unit }
		14 -> { val libScreen = receiver as LibraryScreen; val content = argument as DebridContentItem; libScreen.itemListener.onItemSelected(content); Unit }
		17 -> { val search = receiver as SearchBar; val stream = argument as XtreamStream
		// The search bar is dismissed before routing. If the router has no current fragment, the
		// channel is not opened at all.
		search.dismiss(); val router = search.host.router
		val streamId = stream.stream_id; val name = stream.name; val streamIcon = stream.stream_icon
		val target = router.currentFragment as HomeFragment?
		if (target != null) target.D().lifecycleScope.launch(block = OpenChannelTask(streamId, target, router, name, streamIcon, null, 7))
		Unit }
		16 -> { val search = receiver as SearchBar; val content = argument as DebridContentItem
		search.dismiss(); search.itemListener.onItemSelected(content); Unit }
		// Playback starts only when server URL, username and password are all non-null; if any is
		// missing, the click silently does nothing.
		1 -> { val fragment = receiver as BrowseFragment; val stream = argument as XtreamStream
			val serverUrl = fragment.credentialsPrefs.serverUrl()
			if (serverUrl != null) {
				val username = fragment.credentialsPrefs.username()
				if (username != null) {
					val password = fragment.credentialsPrefs.password()
					if (password != null) {
						val url = stream.toLiveStreamUrl(serverUrl, username, password)
						// epgChannelId prefers a non-blank epg_channel_id, else stream_id as text;
						// for example, epg_channel_id " " with stream_id 42 gives "42". The title
						// falls back to the unknown-channel string and currentProgramId falls back
						// to the built URL.
						val ctx = fragment.f0(); fragment.j0(PlayerHelper.createIntent(ctx, streamUrl = url, title = stream.name ?: fragment.getString(R.string.player_epg_channel_unknown), channelName = stream.name, channelLogoUrl = CodeUtils.resolveImageUrl(stream.stream_icon), epgChannelId = stream.epg_channel_id?.takeIf { s -> s.isNotBlank() } ?: stream.stream_id?.toString(), currentProgramId = stream.stream_id ?: url, contentType = ContentType.LIVE_TV, imageUrl = CodeUtils.resolveImageUrl(stream.stream_icon)))
					}
				}
			}; Unit }
		20 -> { val controller = receiver as bf.f_2; val connectivityManager = argument as ConnectivityManager
		// Under the lock on t5.g_2.b the controller is dropped. Only when none remain is the
		// callback in t5.g_2.a unregistered and the fields f, d and e reset, so the next
		// controller starts from a cleared state.
		synchronized(t5.g_2.b) { t5.g_2.c.remove(controller)
			if (t5.g_2.c.isEmpty()) {
				p5.w_2.e().a(t5.i.a, "NetworkRequestConstraintController unregister shared callback")
				connectivityManager.unregisterNetworkCallback(t5.g_2.a)
				t5.g_2.f = null; t5.g_2.d = null; t5.g_2.e = false
			}
		}; Unit }
		4 -> { val handler = receiver as PlayerTextHandler; val workSpecId = argument as String
		handler.handle(workSpecId); Unit }
		18 -> { val prefs = receiver as HomePreferences; val listener = argument as PreferenceListener
		prefs.preferences.unregisterOnSharedPreferenceChangeListener(listener); Unit }
		0 -> { val fragment = receiver as BrowseFragment; val details = argument as XtreamVodInfo
		// backdrop_url falls back to stream_icon when cover is null, and container_ext defaults to
		// "mp4".
		val args = Bundle().apply {
			putString("stream_id", details.stream_id?.toString())
			putString("title", details.name)
			putString("backdrop_url", details.cover ?: details.stream_icon)
			putString("poster_url", details.stream_icon)
			putString("plot", details.plot)
			putString("year", details.releaseDate)
			putString("genre", details.genre)
			putString("rating", details.rating)
			putString("container_ext", details.container_extension ?: "mp4")
			putString("direct_source", details.direct_source)
			putString("trailer", details.youtube_trailer)
		}
		// The detail fragment is placed into R.id.content_container through l1.a_2 built from
		// fragment.z(), with j, c and f called in that order.
		DetailFragments.newMovieDetail(fragment.f0(), args)
			.let { detail -> l1.a_2(fragment.z()).apply { j(R.id.content_container, detail)
				c(); f() } }; Unit }
		6 -> { val fragment = receiver as View; val callback = argument as ContentFragment
		// The callback is posted to the view's queue rather than run inline, so it executes on a
		// later pass of the UI thread.
		fragment.post(DispatchTask(callback, 15)); Unit }
		2 -> { val fragment = receiver as BrowseFragment; val series = argument as XtreamSeriesInfo
		val args = Bundle().apply {
			putString("series_id", series.series_id)
			putString("title", series.name)
			putString("backdrop_url", series.cover)
			// Series carry only one image, so cover is used for both backdrop and poster.
			putString("poster_url", series.cover)
			putString("trailer", series.youtube_trailer)
		}
		DetailFragments.newSeriesDetail(fragment.f0(), args)
			.let { detail -> l1.a_2(fragment.z()).apply { j(R.id.content_container, detail)
				c(); f() } }; Unit }
		7 -> { val activity = receiver as MovieDetailActivity; val ctx = argument as StreamSource
		activity.moviePlayback.play(ctx); Unit }
		11 -> { val screen = receiver as DiscoverScreenHolder; val genre = argument as TmdbGenre
		// A genre with a null name leaves an empty label, while selection still uses its id.
		screen.genreLabel = genre.name ?: ""; screen.filterModel.selectGenre(genre.id); Unit }
		9 -> { val screen = receiver as DiscoverScreenHolder; val change = argument as SortOption
		screen.sortLabel = change.label
		val model = screen.filterModel
		val sortKey = change.key
		val state = model.state
		val current = state.value
		// Choosing the sort already in effect updates the label but skips the reload; for example,
		// current "popularity" and chosen "popularity" causes no reload.
		if (current.sortKey != sortKey) {
			state.value = current.copy(sortKey = sortKey)
			model.reload(true)
		}; Unit }
		10 -> { val screen = receiver as DiscoverScreenHolder; val change = argument as FilterOption
		val value = change.value
		// A null value means no filter, shown as an empty label. Unlike the sort case, this one
		// reloads even when the value is unchanged.
		screen.filterLabel = if (value == null) "" else change.label
		val model = screen.filterModel
		model.filterValue = value; model.reload(true); Unit }
		3 -> { val fragment = receiver as BrowseFragment; val items = argument as List<*>
			fragment.listAdapter.y(items); Unit }
		8 -> { val fragment = receiver as PhoneBrowseFragment
			fragment.openItem(argument as PhoneBrowseItem)
			Unit }
		25 -> { val repository = receiver as SeriesEpisodeRepository; val seriesId = argument as String
			val dao = repository.episodeDao
			// The single placeholder is bound to seriesId, and rows come back ordered by season,
			// then episode, e.g. S1E1, S1E2, S2E1.
			val query = t4.s_2("SELECT * FROM episodes_v2_core WHERE series_id = ? ORDER BY season_number ASC, episode_number ASC", StatementBinder(seriesId, 12))
			// Returns the query source instead of Unit, together with the DAO, its database and
			// the table name.
			EpisodeQuerySource(query, dao, dao.database, arrayOf("episodes_v2_core"), 0) }
		19 -> { val pattern = receiver as rl.k_2; val input = argument as CharSequence
		pattern.a(input) }
		22 -> { val state = receiver as PlaybackState2; val items = argument as List<*>
		(state.epgAdapter as EpgAdapter?)?.y(items); Unit }
		else -> { val workManager = receiver as q5.t_2; val id = argument as UUID
			val database = workManager.h
			// The database call is made before q5.h_2.b is invoked with g, h and j.
			database.p(v0_2(ActionRunnable(6, workManager, id), 25))
			q5.h_2.b(workManager.g, workManager.h, workManager.j); Unit }
	}
}
