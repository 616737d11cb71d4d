/*
 * Handles a two-argument callback whose meaning is chosen by kind. For kind 0, the stream and
 * impressions picked for an episode are recorded in the SourceResults maps under that episode's
 * id. Playback is then sent to the IPTV or addon handler. Every other kind closes an
 * OptionsBottomSheet and passes the picked option's key to the caller's (Int) -> Unit callback.
 */
package app.series

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.options.OptionsBottomSheet
import app.playback.PlayerTransitionCoordinator
import app.settings.SettingOption
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import repository.Stream

class ActionHandler(
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(arg1: Any?, arg2: Any?) {
        when (kind) {
            0 -> {
                val stream = arg1 as Stream
                val impressions = arg2 as List<AddonStreamImpression?>
                
                val sourceResults = target as SourceResults
                val episode = extra as EpisodeItem
                
                // Both maps are keyed by episode id, so picking again for the same episode
                // replaces its stored stream id and impressions.
                sourceResults.streamIds[episode.id] = stream.item.stream_id
                sourceResults.adjacentIds[episode.id] = impressions as List<AddonStreamImpression>
                val coordinator = PlayerTransitionCoordinator
                val activity: SeriesDetailActivity = sourceResults.activityProvider()
                val seasonNumber = sourceResults.detailController.selectedSeason?.toIntOrNull() ?: 1
                val noEpisodes = emptyList<EpisodeItem>()
                noEpisodes + noEpisodes
                
                val capturedStream = stream
                // Only the exact string "IPTV" goes to iptvHandler; any other source type,
                // including a different case such as "iptv", goes to addonHandler.
                if (capturedStream.sourceType == "IPTV") {
                    sourceResults.iptvHandler.invoke(capturedStream, episode)
                } else {
                    sourceResults.addonHandler.invoke(capturedStream, episode)
                }
            }
            // 1 (a row of the home-rows picker) is app.settings.ActionHandler.
            else -> {
                // Any kind other than 0 lands here, so target must be an OptionsBottomSheet and
                // extra an (Int) -> Unit, or these casts throw ClassCastException.
                val dialog = target as OptionsBottomSheet
                val onPicked = extra as (Int) -> Unit
                val option = arg1 as SettingOption
                // The sheet is dismissed first, so onPicked runs after dismissal has been
                // requested.
                dialog.dismiss()
                onPicked(option.key.toInt())
            }
        }
    }
}
