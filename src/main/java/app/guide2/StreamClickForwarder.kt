/*
 * Routes a stream to one of two host calls: kind 0 goes to onChannelClick, and any other kind goes
 * to onFavoriteToggle.
 */
package app.guide2

import com.renvalor.debridxtreamiptv.data.model.XtreamStream

class StreamClickForwarder(
    private val host: PhoneDockController,
    private val kind: Int,
) : Function1<XtreamStream, Unit> {

    override fun invoke(stream: XtreamStream) {
        when (kind) {
            0 -> host.onChannelClick(stream)
            else -> host.onFavoriteToggle(stream)
        }
    }
}
