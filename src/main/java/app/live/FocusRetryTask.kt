/*
 * Restores focus to a channel in the ChannelSelector's rvChannels list in two phases. Kind 0 calls
 * m0 with the position and posts a second-phase task 50 ms later. That phase tries to focus the
 * item view and hands back to scrollInternal for a retry until attempt reaches 3. Each phase drops
 * the LIVE_GRID focus claim when it stops.
 */
package app.live

import focus.FocusOwner

internal class FocusRetryTask(
    private val host: ChannelSelector,
    private val position: Int,
    private val withCallback: Boolean,
    private val attempt: Int,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // A detached fragment ends the sequence before any second phase is posted, so the
                // claim is released here.
                if (!host.host.isAdded()) {
                    if (FocusOwner.current == "LIVE_GRID") FocusOwner.current = null
                    return
                }
                host.rvChannels.m0(position)
                host.rvChannels.postDelayed(
                    FocusRetryTask(
                        host = host,
                        position = position,
                        withCallback = withCallback,
                        attempt = attempt,
                        kind = 1,
                    ),
                    50L,
                )
            }
            else -> {
                val fragment = host.host
                val result = host.onFocusFinished
                if (!fragment.isAdded()) {
                    if (FocusOwner.current == "LIVE_GRID") FocusOwner.current = null
                    return
                }
                try {
                    val view = host.rvChannels.J(position)?.a
                    // On success, onFocusRestored runs only when withCallback is set, while
                    // onFocusFinished runs after it in either case.
                    if (view != null && view.requestFocus()) {
                        host.pendingPosition = null
                        if (withCallback) host.onFocusRestored.invoke()
                        result.invoke()
                    } else if (attempt < 3) {
                        host.scrollInternal(
                            position = position,
                            attempt = attempt + 1,
                            withCallback = withCallback,
                        )
                    } else {
                        host.pendingPosition = null
                        result.invoke()
                    }
                } finally {
                    // The finally block releases the claim even when focusing or a callback
                    // throws.
                    if (FocusOwner.current == "LIVE_GRID") FocusOwner.current = null
                }
            }
        }
    }
}
