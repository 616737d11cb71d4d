/*
 * Sets up the phone's live preview dock. It creates a LiveTvController on the dock view, registers
 * it as an observer of the given lifecycle, and wires a tap target that passes the currently
 * playing stream to onChannelClick.
 */
package app.guide2

import android.view.View
import androidx.lifecycle.Lifecycle
import app.live.LiveTvController
import com.debridxtream.tv.R
import okhttp3.OkHttpClient
import java.text.SimpleDateFormat
import java.util.Locale

class PhoneDockController(
    root: View,
    okHttpClient: OkHttpClient,
    lifecycle: Lifecycle,
    val onChannelClick: PhoneLiveCallback,
    val onFavoriteToggle: PhoneLiveCallback,
    val onChannelChanged: () -> Unit,
) {
    val rootView: View = root

    var previewPlayer: LiveTvController? = LiveTvController(
        root.context,
        root.findViewById(R.id.phone_live_dock),
        okHttpClient,
        StreamClickForwarder(this, 0),
        StreamClickForwarder(this, 1),
    )

    init {
        // This block must stay below the previewPlayer initializer. Property initializers and init
        // blocks run in file order, so moving it up would hit a null player here.
        lifecycle.addObserver(previewPlayer!!)
        root.findViewById<View>(R.id.phone_dock_tap)?.setOnClickListener { previewPlayer?.currentStream?.let { onChannelClick(it) } }
    }

    /** The channel in the dock. */
    var currentStreamId: String? = null
    /** Its stream URL, which a full-screen launch hands on. */
    var streamUrl: String? = null

    companion object {
        /**
         * A shared 24-hour clock pattern; for example, 9:05 PM prints as 21:05.
         */
        val TIME_FORMAT: SimpleDateFormat =
            SimpleDateFormat("HH:mm", Locale.ROOT)
    }
}
