/*
 * Acts as a bound function reference whose invoke casts the bound receiver and argument according
 * to kind. Kinds 0 and 1 react to a HealthState on a PlayerHost. Kind 0 shows or hides the health
 * banner, and kind 1 posts an action when a live channel is slow. Kind 2 scales a fraction by the
 * seek overlay's density, kinds 3 and 4 resolve string resources, and kind 7 and above return a
 * rank for an AddonStream.
 */
package app.player

import android.content.Context
import android.view.View
import app.sources.SourceFetcher
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.player.stabilized.VodSeekOverlay

// Bound function reference; `kind` selects which target member invoke() forwards to.
class PlayerFunctionAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    private val kind: Int,
) : kotlin.jvm.internal.FunctionReference(arity, receiver, owner, name, signature, flags),
    kotlin.jvm.functions.Function1<Any?, Any?> {

    /**
     * The receiver is the one bound through FunctionReference. Pairing a kind with the wrong
     * receiver or argument type fails with ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val health = p1 as HealthState
            val host = receiver as PlayerHost
            val banner = host.healthBanner
            // Without a banner view this kind does nothing.
            if (banner != null) {
                // The mapping uses the enum's ordinal, so the order of HealthState's constants
                // must match this table. Ordinal 0 hides the banner, and any ordinal above 7
                // throws.
                val messageRes = when (health.ordinal) {
                    0 -> null
                    1 -> R.string.health_network_slow
                    2 -> R.string.health_wifi_weak
                    3 -> R.string.health_channel_slow
                    4 -> R.string.health_channel_all_feeds
                    5 -> R.string.health_server_slow
                    6 -> R.string.health_rate_limited
                    7 -> R.string.health_connection_limit
                    else -> throw NoWhenBranchMatchedException()
                }
                if (messageRes == null) {
                    banner.visibility = View.GONE
                } else {
                    // healthText may be null, and in that case the banner is still shown with its
                    // old text.
                    host.healthText?.setText(messageRes)
                    banner.visibility = View.VISIBLE
                }
            }
            kotlin.Unit
        }
        1 -> {
            val health = p1 as HealthState
            val host = receiver as PlayerHost
            // Only CHANNEL_SLOW during live TV posts the action. Other states and content types
            // are ignored.
            if (health == HealthState.CHANNEL_SLOW && host.playbackArgs.contentType == ContentType.LIVE_TV) {
                host.postAction(OverlayRunnable(host, 23))
            }
            kotlin.Unit
        }
        2 -> {
            val fraction = (p1 as Number).toFloat()
            val overlay = receiver as VodSeekOverlay
            // Returns a Float. For example, 0.5 with a density of 2.0 gives 1.0.
            fraction * overlay.density
        }
        3 -> {
            // Any Number is accepted and truncated by toInt before the resource lookup.
            val resId = (p1 as Number).toInt()
            val host = receiver as Context
            host.getString(resId)
        }
        4 -> {
            val resId = (p1 as Number).toInt()
            val host = receiver as Context
            host.getString(resId)
        }
        5 -> {
            val tracker = receiver as t4.h_2
            val lock = tracker.d
            lock.lock()
            val entries = try {
                tracker.c.values.toList()
            } finally {
                lock.unlock()
            }
            val iterator = entries.iterator()
            if (iterator.hasNext()) {
                (iterator.next() as t4.m_2).javaClass
                throw NullPointerException()
            }
            kotlin.Unit
        }
        6 -> {
            (receiver as tl.l1_2).invoke(p1 as Throwable)
            kotlin.Unit
        }
        7 -> {
            // The value rankStream returns is passed straight back as the invoke result.
            SourceFetcher.rankStream(receiver as SourceFetcher, p1 as AddonStream)
        }
        else -> {
            SourceFetcher.rankStream(receiver as SourceFetcher, p1 as AddonStream)
        }
    }
}
