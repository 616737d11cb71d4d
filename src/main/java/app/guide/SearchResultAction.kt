package app.guide

import kotlinx.coroutines.flow.update

/**
 * A guide search result was chosen (split out of ActionHandler2, where it was kind 8): the guide
 * shows the results as its channel list and plays the chosen one.
 */
class SearchResultAction(private val target: LiveTvGuideFragment) : (GuideChannel, List<GuideChannel>) -> Unit {
    override fun invoke(first: GuideChannel, second: List<GuideChannel>) {
                val guide = target as LiveTvGuideFragment
                val channel = first as GuideChannel
                val list = second as List<GuideChannel>
                val streamId = channel.streamId
                // The guide's categoryId is set to the channel's streamId here.
                guide.categoryId = streamId
                guide.selectChannel(channel, true)
                val loader = guide.viewModel
                val timeWindow = StreamLoader.timeWindow(0)
                loader.uiState.update {
                    it.copy(
                        selectedCategoryId = "search_result",
                        channels = list,
                        windowStartMs = (timeWindow.first as Number).toLong(),
                        nowMs = System.currentTimeMillis(),
                        isLoading = false,
                        error = if (list.isEmpty()) "No channels found." else null,
                    )
                }
                // The grid focuses the chosen channel once it holds the results.
                guide.pendingChannelId = streamId
    }
}
