/*
 * Builds one of many player dependencies or values on demand, chosen by an index fixed at
 * construction and drawn from the shared PlayerHost. Each invoke call evaluates its branch anew,
 * so object-building indexes return a new instance every time, while others read live host state
 * or run a side effect. Several branches pass further DependencyFactory instances with other
 * indexes, so a consumer can query host state when it needs it instead of capturing it once.
 */
package app.player

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.dispatch2.LazyProvider
import app.provider.ProductionProvider
import app.settings2.CredentialsPrefs
import com.renvalor.debridxtreamiptv.data.model.ContentType

class DependencyFactory(
    private val owner: PlayerHost,
    private val index: Int,
) : Function0<Any?> {
    /**
     * Indexes 0 to 27 each pick a branch, and any other value, negatives included, builds a
     * SessionPair.
     */
    override fun invoke(): Any? = when (index) {
        // This branch and the next each build their own AudioTrackPicker, so the session and the
        // views never share one picker instance.
        0 -> PlaybackSession(owner.activity(), AudioTrackPicker(owner))
        1 -> PlayerViews(owner.playerView(), AudioTrackPicker(owner))
        2 -> SourceHolder(owner.activity())
        // Indexes 18, 19 and 20 are passed as factories, so the controller reads the pending
        // source, the live-TV flag and overlay eligibility at the moment it calls them.
        3 -> OverlayVisibilityController(owner.mainHandler, DependencyFactory(owner, 18), DependencyFactory(owner, 19), DependencyFactory(owner, 20))
        4 -> owner.mediaPlayer
        5 -> {
            // Shows the controls only when isControlsAllowed reports false, and always yields
            // null, so this index is used only for its side effect.
            if (!owner.isControlsAllowed()) owner.showControls()
            null
        }
        6 -> owner.controller().close()
        7 -> CredentialsPrefs(owner.context())
        // Index 21 is passed as a factory so network and banner readings are taken fresh on each
        // call.
        8 -> StreamHealthMonitor(
            owner.lifecycleOwner().lifecycleScope,
            ProductionProvider(2),
            PrefetchContinuation(owner, null, 0),
            PrefetchContinuation(owner, null, 1),
            DependencyFactory(owner, 21),
            PlayerFunctionAdapter(1, owner, PlayerHost::class.java, "showStreamHealth", "showStreamHealth(Lcom/renvalor/debridxtreamiptv/player/stabilized/StreamHealth;)V", 0, 0),
            PlayerFunctionAdapter(1, owner, PlayerHost::class.java, "actOnStreamHealth", "actOnStreamHealth(Lcom/renvalor/debridxtreamiptv/player/stabilized/StreamHealth;)V", 0, 1),
        )
        9 -> BannerController(owner.uiHandler, LazyProvider(owner, 17), owner.iptvSettings())
        10 -> OverlayController(owner.context().applicationContext)
        // Yields false when the intent lacks the SHARED_LIVE_PLAYER extra.
        11 -> owner.intent().getBooleanExtra("SHARED_LIVE_PLAYER", false)
        12 -> PlayerErrorRecovery(owner.context(), owner.streamItem, owner, owner.uiHandler, owner.workerHandler, owner.playbackTask)
        13 -> SeamlessSwitchController(owner, owner.streamItem, owner.uiHandler, owner.playbackTask)
        14 -> SessionBinding(owner, owner.streamItem)
        15 -> PlaybackController(owner, owner.streamItem)
        16 -> SessionHolder(owner, owner.streamItem)
        17 -> OverlayToggler(owner, owner.streamItem)
        18 -> owner.pendingSource
        19 -> owner.streamItem.contentType == ContentType.LIVE_TV
        // Live TV also requires a visible EPG; other content requires the player to be ready
        20 -> owner.pendingTarget == null && if (owner.pendingSource != null) (if (owner.streamItem.contentType == ContentType.LIVE_TV) owner.epgState().visibility != EpgVisibility.HIDDEN && !owner.isLocked else owner.isReady && !owner.isLocked) else false
        21 -> {
            val c = owner.context()
            val bannerUp = owner.bannerView?.visibility == View.VISIBLE
            // Any failure while reading the active network's capabilities becomes null, which then
            // reads as not Wi-Fi with no signal value.
            val nc = runCatching {
                val cm = ContextCompat.getSystemService(c.applicationContext, ConnectivityManager::class.java)
                cm?.getNetworkCapabilities(cm.activeNetwork)
            }.getOrNull()
            val wifi = nc?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            // Signal strength is read only on Wi-Fi and Android Q or later; Int.MIN_VALUE and
            // non-negative readings become null, so -62 passes through while 0 is dropped.
            val rssi = if (wifi && nc != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) nc.signalStrength.takeIf { it != Int.MIN_VALUE && it < 0 } else null
            HealthController(wifi, rssi, bannerUp)
        }
        22 -> {
            val line = owner.streamItem
            val cat = line.contentType
            val src = line.source
            // Live TV is checked first, so a live item from the debrid source still yields live,
            // and any other non-debrid item yields vod.
            when {
                cat == ContentType.LIVE_TV -> "live"
                src == PlaybackSource.DEBRID -> "debrid"
                else -> "vod"
            }
        }
        // The seeking flag stops re-entry: if it is already true, the state is left alone and no
        // check runs.
        23 -> owner.getStreamHealth().let { health ->
            if (!health.seeking) {
                health.seeking = true
                // State is reset to OK before checkHealth runs.
                health.state = HealthStatus.OK
                health.checkHealth()
            }
        }
        24 -> EpgBinder(owner, owner.streamItem)
        25 -> AudioWedgeGuard(owner, owner.streamItem)
        26 -> SubtitleCleaner(owner, owner.streamItem)
        27 -> PlaybackFeature(owner, owner.streamItem)
        else -> SessionPair(owner, owner.streamItem)
    }
}
