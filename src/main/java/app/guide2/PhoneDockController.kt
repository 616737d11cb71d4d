package app.guide2

import android.view.View
import androidx.lifecycle.Lifecycle
import app.dispatch.DispatchLambda
import app.live.LiveTvController
import app.settings.ViewClickListener
import com.debridxtream.tv.R
import okhttp3.OkHttpClient
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Hosts the phone live dock. The inner LiveTvController is built here and registered with the
 * lifecycle it is given, so it follows that lifecycle rather than this object.
 */
class PhoneDockController(
    root: View,
    okHttpClient: OkHttpClient,
    lifecycle: Lifecycle,
    val onChannelClick: PhoneLiveCallback,
    val onFavoriteToggle: PhoneLiveCallback,
    val dockScope: DispatchLambda,
) {
    val root: View = root

    var dockController: LiveTvController = LiveTvController(
        root.context,
        root.findViewById(R.id.phone_live_dock),
        okHttpClient,
        StreamClickForwarder(this, 0),
        StreamClickForwarder(this, 1),
    )

    init {
        lifecycle.addObserver(dockController)
        // The tap target is optional: without phone_dock_tap in the layout, no listener is set.
        root.findViewById<View>(R.id.phone_dock_tap)?.setOnClickListener(ViewClickListener(this, 29))
    }

    var timeLabel: String? = null
    var statusLabel: String? = null

    companion object {
        /**
         * One shared formatter gives 24-hour times such as 21:05 whatever the device locale.
         * SimpleDateFormat keeps internal state, so use it from one thread only.
         */
        val timeFormat: SimpleDateFormat =
            SimpleDateFormat("HH:mm", Locale.ROOT)
    }
}
