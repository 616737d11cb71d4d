package app.home

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.phone.detail.DetailFragment
import app.player.PlaybackHelper
import app.ui.BaseActivity
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * Where the phone home's buttons and cards lead: the shell's tabs by name, a title's phone
 * detail, and the player for a movie, an episode or a channel of the signed-in server (the TV
 * home's live and Continue Watching cards too). [fragment] is cleared when the phone home's view
 * goes away.
 */
class HomeRouter(@JvmField var fragment: Fragment?, private val repository: XtreamRepository,
                 private val viewModel: Lazy<HomeViewModel>) {

    fun openSearch() = openSection("search")

    fun openSettings() = openSection("settings")

    fun openAccount() = openSection("profile")

    /** Switches the shell to the tab named [section]. */
    fun openSection(section: String) {
        (fragment?.activity as? BaseActivity)?.navigateToTab(section)
    }

    fun playFeatured(item: FeaturedItem) = play(item)

    fun openContentDetails(item: FeaturedItem) = openDetail(item)

    fun openFeaturedDetail(item: FeaturedItem) = openDetail(item)

    /** A movie opens its phone detail over the home (back returns); a series its series detail. */
    fun openDetail(item: FeaturedItem) {
        val host = fragment ?: return
        if (item.type == ContentType.SERIES) return host.openSeries(item.id, item.title, item.posterUrl)
        host.parentFragmentManager.beginTransaction()
            .replace(R.id.content_container, DetailFragment.newInstance(item.id, item.title, item.posterUrl, item.backdropUrl,
                viewModel.value.movieExtensions[item.id]))
            .addToBackStack(null)
            .commit()
    }

    /** A movie plays from the server; a series opens its detail to pick an episode. */
    fun play(item: FeaturedItem) {
        val host = fragment ?: return
        if (item.type != ContentType.MOVIE) return openDetail(item)
        val extension = viewModel.value.movieExtensions[item.id]
        startPlayer(host, ContentType.MOVIE, item.id, extension, item.title, item.posterUrl, null)
    }

    fun playChannel(channel: RecentLiveChannelItem) {
        val host = fragment ?: return
        startPlayer(host, ContentType.LIVE_TV, channel.channelId, null, channel.channelName, channel.channelLogo, null)
    }

    /** A Continue Watching card resumes by its content type (ResumeWatchingCoroutine). */
    fun resume(item: ContinueWatchingItem) {
        val host = fragment ?: return
        host.viewLifecycleOwner.lifecycleScope.launch(block = ResumeWatchingCoroutine(
            item, this, viewModel.value, host.requireContext(), "home", true, true, true, true))
    }

    /**
     * A movie or an episode plays on from where it stopped. An episode's card holds its watched-state
     * key (`series:<series id>:s<season>:e<episode>:<episode id>`): it plays the episode's own stream
     * with the series' extras, so the player records under the same key.
     */
    fun resumeWithOptions(safeReload: HomeViewModel, context: Context, item: ContinueWatchingItem, options: ResumeOptions) {
        val host = fragment ?: return
        Log.d("HISTORY_DEBUG", "resume ${options.debugLog} ${item.contentType} ${item.contentId}")
        val episode = item.takeIf { it.contentType != ContentType.MOVIE }
        startPlayer(host, if (episode == null) ContentType.MOVIE else ContentType.EPISODE,
            if (episode == null) item.contentId else item.contentId.substringAfterLast(':'), item.containerExtension,
            ContinueWatchingViewHolder.displayTitle(item), item.posterUrl, item.position.takeIf { it > 0 }, episode)
        safeReload.loadLocalHistory()
    }

    /** A series card opens the series to pick up its episode. */
    fun resumeItem(item: ContinueWatchingItem) {
        val host = fragment ?: return
        host.openSeries(item.seriesId ?: item.contentId, item.seriesTitle ?: item.title, item.posterUrl)
    }

    fun reportUnsupported(reason: String) {
        val host = fragment ?: return
        Log.w("HomeRouter", reason)
        Toast.makeText(host.requireContext(), R.string.c_stream_unavailable, Toast.LENGTH_SHORT).show()
    }

    private fun startPlayer(host: Fragment, type: ContentType, id: String, extension: String?, title: String,
                            poster: String?, position: Long?, episode: ContinueWatchingItem? = null) {
        val url = repository.buildStreamUrl(type, id, extension)
        if (url == null) return reportUnsupported("no server for $type $id")
        host.startActivity(PlaybackHelper.buildPlayerIntent(context = host.requireContext(), streamUrl = url,
            streamTitle = title, channelLogo = poster.takeIf { type == ContentType.LIVE_TV }, startPosition = position,
            contentId = episode?.contentId ?: id, contentType = type, posterUrl = poster, seriesTitle = episode?.seriesTitle,
            seasonNum = episode?.seasonNumber, episodeNum = episode?.episodeNumber, seriesId = episode?.seriesId))
    }
}

/** Shows [dialog] (a DialogFragment, such as the see-all grid) full screen over the current screen. */
fun FragmentManager.showFullscreenDialog(dialog: Fragment) =
    (dialog as DialogFragment).show(this, dialog.javaClass.simpleName)
