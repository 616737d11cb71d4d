package app.callbacks

import app.guide.GuideChannel
import app.guide.GuideProgram
import app.guide.LiveTvGuideFragment
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView

/** The TV guide grid's listener: the focused programme and the chosen channel go to [host]. */
class HostCallback(val host: Any) : EpgGridView.Listener {
    override fun onProgramFocused(channel: GuideChannel, program: GuideProgram?) =
        (host as LiveTvGuideFragment).onProgramFocused(channel, program)

    override fun onChannelChosen(channel: GuideChannel) =
        LiveTvGuideFragment.onChannelSelected(host as LiveTvGuideFragment, channel)
}
