package app.live

import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import common.ClampUtil

/** A channel chosen to play full screen. */
data class StreamClicked(val stream: XtreamStream) : ClampUtil(25)
