/*
 * Gives several unrelated callbacks one two-argument function type. invoke picks the role by kind,
 * casts the captured target and both arguments to the types that role expects, and acts on them.
 * Kinds 2 to 4 and 7 work on player, detail, paging and live-category objects and return Unit,
 * while kind 1 returns whatever the episode menu returns. Kinds 5 and 6 return a Pair of match
 * position and match length, or null, and every other kind returns an updated element count or
 * throws. The suppressed diagnostics let the file reach internal declarations of the paging and
 * coroutines libraries.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.series

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.paging.HintHandler
import androidx.paging.LoadType
import androidx.paging.ViewportHint
import androidx.paging.shouldPrioritizeOver
import app.cache3.EpisodeEntity2
import app.guide.GuideChannel
import app.guide.LiveTvGuideFragment
import app.guide.StreamLoader
import app.live.CategoryFocusHelper
import app.live.CategorySelection
import app.movie.detail.SourceSet
import app.phone.detail.DetailFragmentFactory
import app.player.EpisodeBrowserAdapter
import app.player.PlayerHost
import app.player.SessionBinding
import app.player.StreamSource
import app.settings2.CredentialsPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.internal.ScopeCoroutine
import repository.Stream
import kotlin.coroutines.CoroutineContext

// Split out of ActionHandler2 (kinds 1 and up): 1 the player episode menu, 2 the player movie source switch,
// 3 a SourceSet pick, 4 paging hints, 5-6 kotlin findAnyOf, 7 live category, else SafeCollector (8, the TV guide search,
// moved to the guide).
// Out of the build: their player, live and guide hosts are other areas' (and 4-6, else are library copies).
class ActionHandler2Roles(
    val captured: Any?,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * What first and second mean depends on the kind, as each branch's casts show. Every cast is
     * unchecked, so a wrong kind or wrong argument types end in a ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val done = Unit
        val target = captured
        when (kind) {
            1 -> {
                // indexOf gives -1 when the episode is not in the adapter's list, and that index
                // is passed to showEpisodeMenu unchanged.
                val adapter = target as EpisodeBrowserAdapter
                val episode = first as EpisodeEntity2
                val context = second as Context
                return adapter.showEpisodeMenu(context, adapter.data.episodes.indexOf(episode))
            }
            2 -> {
                val binding = target as SessionBinding
                val source = first as Stream
                val list = second as List<*>
                val screen: PlayerHost = binding.screen
                val session = binding.session
                // Switching source applies only to movies and only while the screen is not busy;
                // in any other case nothing changes and Unit is returned.
                if (session.contentType == ContentType.MOVIE && !screen.isBusy()) {
                    val vod = source.vodInfo
                    val directSource = vod.direct_source
                    val streamId = vod.stream_id
                    val isIptv = source.provider == "IPTV"
                    // 1 when the source is a plain http(s) link that can be played as is
                    val directUrl = if (!isIptv && directSource != null && directSource.startsWith("http", true)
                        && !directSource.endsWith(".torrent", true)) 1 else 0
                    // A non-IPTV source that is not a direct link needs a direct source or a
                    // stream id to be resolved. With both null or blank the switch stops at an
                    // error and the session is left untouched.
                    if (!isIptv && directUrl == 0 && (directSource == null || directSource.isBlank())
                        && (streamId == null || streamId.isBlank())) {
                        val message = screen.getString(R.string.c_invalid_source)
                        screen.showError(message)
                    } else {
                        val player: ExoPlayer? = screen.player
                        // With no player the session's stored resume position is reused. Either
                        // way a negative value is stored as 0, so the new source starts where
                        // playback had reached or at the beginning.
                        val position: Long = if (player != null) (player as g2.b0_2).n1() else session.resumePositionMs
                        session.resumePositionMs = if (position < 0L) 0L else position
                        // The session fields are set before any playback call, so the restarted
                        // player sees the new source's category, id and title. The description
                        // keeps its old value when the vod has no name.
                        session.category = if (isIptv) StreamSource.IPTV else StreamSource.DEBRID
                        session.streamId = vod.stream_id
                        val name = vod.name
                        if (name != null) {
                            session.description = name
                        }
                        val title = vod.name
                        screen.showTitle(title ?: session.description)
                        if (isIptv) {
                            val prefs = CredentialsPrefs(screen.f0())
                            val serverUrl = prefs.serverUrl()
                            // A trailing slash is trimmed so the built path has no double slash: a
                            // server URL ending in "/" and one without give the same base.
                            val baseUrl: String? = if (serverUrl != null) serverUrl.trimEnd('/') else null
                            val username = prefs.username()
                            val password = prefs.password()
                            // Server, username, password and stream id must all be non-blank. If
                            // any is missing, the branch falls through to the missing-credentials
                            // error below without stopping playback.
                            if (baseUrl != null && !baseUrl.isBlank() && username != null && !username.isBlank() && password != null
                                && !password.isBlank()) {
                                val vodStreamId = vod.stream_id
                                if (vodStreamId != null && !vodStreamId.isBlank()) {
                                    session.isDirectUrl = false
                                    session.debridStreamId = null
                                    session.debridSource = null
                                    val containerExtension = vod.container_extension
                                    // A null or blank container extension falls back to mp4. For
                                    // example, stream id 123 with no extension plays
                                    // <base>/movie/<username>/<password>/123.mp4.
                                    val extension: String = if (containerExtension != null) {
                                        if (!containerExtension.isBlank()) containerExtension else "mp4"
                                    } else {
                                        "mp4"
                                    }
                                    screen.stopPlayback()
                                    // The early return skips the missing-credentials error that
                                    // follows.
                                    screen.playUrl("$baseUrl/movie/$username/$password/${vod.stream_id}.$extension")
                                    return done
                                }
                            }
                            val missing = screen.getString(R.string.c_missing_credentials)
                            screen.showError(missing)
                        } else if (directUrl != 0) {
                            checkNotNull(directSource)
                            session.isDirectUrl = true
                            session.debridStreamId = null
                            session.debridSource = null
                            screen.stopPlayback()
                            screen.playUrl(directSource)
                        } else {
                            // Any other source, such as a magnet link or a .torrent URL, is handed
                            // to the resolver. The stream id and source are kept on the session,
                            // and resolvePending is set before playback stops.
                            session.isDirectUrl = false
                            session.debridStreamId = streamId
                            session.debridSource = directSource
                            session.resolvePending = true
                            screen.stopPlayback()
                            screen.resolver.resolve(streamId, directSource, null, null, session.description, true)
                        }
                    }
                }
                return done
            }
            3 -> {
                // For a source picked from a SourceSet, the chosen stream id and the whole list
                // are stored on the set before the source is played, so later steps can read the
                // pick and its neighbours.
                val sourceSet = target as SourceSet
                val source = first as Stream
                val list = second as List<*>
                val vod = source.vodInfo
                sourceSet.selectedStreamId = vod.stream_id
                sourceSet.adjacentStreamIds = list
                val externalId = sourceSet.host.session.externalId
                if (externalId != null) {
                    rl.t_2.Z(externalId)
                }
                val empty = oi.w_2.a
                oi.b0_2.n0(empty, empty)
                // IPTV sources go to the set's IPTV callback with the whole stream. Any other
                // provider passes the vod info, the stream and true to the debrid callback.
                if (source.provider == "IPTV") {
                    sourceSet.onIptvSource.invoke(source)
                } else {
                    sourceSet.onDebridSource.invoke(vod, source, true)
                }
                return done
            }
            4 -> {
                // The one hint may replace both the prepend and the append hint. Each is checked
                // on its own against that flow's current value, with the matching load type.
                val hint = target as ViewportHint
                val prependHint = first as HintHandler.HintFlow
                val appendHint = second as HintHandler.HintFlow
                if (hint.shouldPrioritizeOver(prependHint.value, LoadType.PREPEND)) {
                    prependHint.value = hint
                }
                if (hint.shouldPrioritizeOver(appendHint.value, LoadType.APPEND)) {
                    appendHint.value = hint
                }
                return done
            }
            5 -> {
                var result: Any? = null
                val chars = target as CharArray
                val sequence = first as CharSequence
                val startIndex = second as Int
                // A char match is always one character long, hence the length 1 in the pair; no
                // match returns null.
                val position = sequence.indexOfAny(chars, startIndex, false)
                if (position >= 0) {
                    result = Pair(position, 1)
                }
                return result
            }
            6 -> {
                // Finds the first of the strings that occurs at or after the start index
                var result: Any? = null
                var index = 0
                val strings = target as List<*>
                val sequence = first as CharSequence
                val startIndex = second as Int
                val collection = strings
                var found: Pair<Int, String>? = null
                // The do-while(false) only gives break@search a target, so a match found deep in
                // the loops jumps straight to building the result.
                search@ do {
                    // With a single string a plain indexOf is enough. For example, ["ab"] in
                    // "xxab" from 0 finds (2, "ab") and returns (2, 2).
                    if (collection.size == 1) {
                        val single = collection.single() as String
                        val position = sequence.indexOf(single, startIndex, false)
                        found = if (position >= 0) Pair(position, single) else null
                    } else {
                        // A negative start index is raised to 0, since index starts at 0.
                        index = if (startIndex >= 0) startIndex else index
                        // The range ends at the sequence length, one past the last character, so
                        // an empty candidate can still match at the very end.
                        val range: IntProgression = IntRange(index, sequence.length)
                        val isString = sequence is String
                        val step = range.step
                        val last = range.last
                        if (isString) {
                            // When the range is empty, as with a start index past the length,
                            // nothing is searched and found stays null.
                            if (step > 0 && index <= last || step < 0 && last <= index) {
                                while (true) {
                                    val iterator = collection.iterator()
                                    var match: Any? = null
                                    var candidate: String
                                    var text: String
                                    // Candidates are tried in list order at each position, so at
                                    // one position the earlier string wins. For example, ["a",
                                    // "ab"] in "xab" gives (1, "a"), not (1, "ab").
                                    do {
                                        if (!iterator.hasNext()) {
                                            match = null
                                            break
                                        }
                                        match = iterator.next()
                                        candidate = match as String
                                        text = sequence as String
                                    } while (!candidate.regionMatches(0, text, index, candidate.length, false))
                                    val matched = match as String?
                                    if (matched != null) {
                                        found = Pair(index, matched)
                                        break@search
                                    }
                                    // Each position from the start index to the end is tried in
                                    // turn; reaching the last one without a match leaves found
                                    // null below.
                                    if (index == last) break
                                    index += step
                                }
                                found = null
                            } else {
                                found = null
                            }
                        } else if (step > 0 && index <= last || step < 0 && last <= index) {
                            // The same scan for a sequence that is not a String, matching against
                            // the CharSequence directly.
                            while (true) {
                                val iterator = collection.iterator()
                                var match: Any? = null
                                var candidate: String
                                do {
                                    if (!iterator.hasNext()) {
                                        match = null
                                        break
                                    }
                                    match = iterator.next()
                                    candidate = match as String
                                } while (!candidate.regionMatches(0, sequence, index, candidate.length, false))
                                val matched = match as String?
                                if (matched != null) {
                                    found = Pair(index, matched)
                                    break@search
                                }
                                if (index == last) break
                                index += step
                            }
                            found = null
                        } else {
                            found = null
                        }
                    }
                } while (false)
                // The result holds the match's position and the matched string's length, e.g. (1,
                // 1) for "a" found at 1.
                val hit = found
                if (hit != null) {
                    val position = hit.first
                    result = Pair(position, hit.second.length)
                }
                return result
            }
            7 -> {
                // The category id and position are handed to the helper's selections as one
                // CategorySelection.
                val categoryFocusHelper = target as CategoryFocusHelper
                val categoryId = first as String
                val position = second as Int
                categoryFocusHelper.selections.i(CategorySelection(categoryId, position))
                return done
            }
            else -> {
                // Counts the context elements shared with the collector and rejects emissions from another coroutine
                val collector = target as SafeCollector<*>
                // first is the count so far and second is one element of the emitting context; the
                // value returned becomes the count for the next element.
                var count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                val collectElement = collector.collectContext[key]
                // Jobs are not compared by identity. The emitting job is walked up through its
                // ScopeCoroutine parents to the first job that is the collector's job or is not a
                // scope coroutine.
                if (key === Job) {
                    val collectJob = collectElement as Job?
                    var job: Job? = element as Job
                    var emissionParentJob: Any? = null
                    while (job != null) {
                        if (job === collectJob || job !is ScopeCoroutine<*>) {
                            emissionParentJob = job
                            break
                        }
                        job = job.parent
                    }
                    // If that job is not the collector's job, the emission came from another
                    // coroutine and is rejected with an IllegalStateException.
                    if (emissionParentJob !== collectJob) {
                        throw IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParentJob + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                            .toString())
                    }
                    // A matching Job counts only when the collect context has a Job at all.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // Any other element that differs from the collector's sets the count to
                    // Int.MIN_VALUE, so the total stays far below any real element count.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
        }
    }
}
