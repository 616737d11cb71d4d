/*
 * Data class keying a channel by stream id and list position; toString prints it under the label
 * RememberChannelFocus.
 */
package app.live

import common.ClampUtil

public data class ChannelFocusKey(
    public val streamId: String,
    public val position: Int
) : ClampUtil(25) {

    public override fun toString(): String = "RememberChannelFocus(streamId=$streamId, position=$position)"
}
