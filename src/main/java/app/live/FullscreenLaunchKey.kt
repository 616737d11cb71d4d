/*
 * Data class wrapping one XtreamStream; toString prints it under the label
 * RememberFullscreenLaunch.
 */
package app.live

import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import common.ClampUtil

public data class FullscreenLaunchKey(
    public val stream: XtreamStream
) : ClampUtil(25) {

    public override fun toString(): String = "RememberFullscreenLaunch(stream=$stream)"
}
