package app.guide

import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.toLiveStreamUrl
import android.graphics.Bitmap
import app.player.PlaybackHelper
import app.player.PlayerHandoff
import app.settings2.CredentialsPrefs

/**
 * Opens the guide's channel in the full-screen player once the preview has grown (split out of
 * DispatchLambda, where it was case 24).
 */
class GuideOpenPlayer(private val receiver: LiveTvGuideFragment, private val argument: GuideChannel) : () -> Unit {
    override fun invoke() {
		val fragment = receiver as LiveTvGuideFragment; val channel = argument as GuideChannel
		val ch = channel.stream
		val prefs = CredentialsPrefs(fragment.requireContext()); val u = prefs.getUrl(); val p = prefs.getUsername(); val pw = prefs.getPassword()
		// All three credentials must be present. If any is null, no player starts: the preview is
		// dismissed.
		if (u != null && p != null && pw != null) {
			val streamUrl = ch.toLiveStreamUrl(u, p, pw)
			// Current video frame, taken only when the player renders into a TextureView.
			val snapshot: Bitmap? = fragment.playerController?.captureFrame()
			// The switch is prepared before the player intent is launched, and only when a live
			// controller has a player: the full-screen player takes the preview's.
			val handoff = fragment.playerController?.detachPlayer()?.let { PlayerHandoff.offer(it, streamUrl, ch.stream_id, snapshot) } != null
			// A blank EPG id falls back to stream_id. The sibling list is null when no channel in
			// the state has a stream_id.
			fragment.activityLauncher.launch(
			PlaybackHelper.buildPlayerIntent(
				fragment.requireContext(),
				streamUrl = streamUrl,
				streamTitle = ch.name ?: "Live",
				channelName = ch.name,
				channelLogo = ch.stream_icon,
				epgChannelId = ch.epg_channel_id?.takeIf { s -> s.isNotBlank() } ?: ch.stream_id,
				contentId = ch.stream_id ?: streamUrl,
				contentType = ContentType.LIVE_TV,
				posterUrl = ch.stream_icon,
				liveCategoryId = ch.category_id ?: fragment.viewModel.uiState.value.selectedCategoryId,
				liveChannelIds = ArrayList(fragment.viewModel.uiState.value.channels.mapNotNull { g: GuideChannel -> g.stream.stream_id }).takeIf { sl -> sl.isNotEmpty() },
				baseServerUrl = u,
				sharedLivePlayer = handoff,
			),
			null)
			// The (0, 0) transition turns off the enter and exit animation for the launch.
			fragment.requireActivity().overridePendingTransition(0, 0)
		} else {
			GuideSearchAction(fragment, 8).invoke()
		}
    }
}
