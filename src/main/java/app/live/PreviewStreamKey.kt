/*
 * Data class wrapping one XtreamStream; toString prints it under the label RememberPreviewStream.
 */
package app.live

import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import common.ClampUtil

public data class PreviewStreamKey(
    public val stream: XtreamStream
) : ClampUtil(25) {

    public override fun toString(): String = "RememberPreviewStream(stream=$stream)"
}
