/*
 * Focus restore runs as a posted task against the host's two lists. Every mode except 1 first
 * checks that the fragment is ready. Only the category and item focus modes clear
 * host.restorePending, and only when a row actually takes focus.
 */
package app.movie.detail

import app.home.HomeFragment
import app.state.RestoreFlags

/**
 * Restores focus in the VOD lists. Mode 0 scrolls the category list and then posts mode 2,
 * mode 1 only focuses a category row, mode 2 focuses a category row, any other mode an item row.
 */
class FocusRestoreRunnable(
    val host: HomeFragment,
    val position: Int,
    val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // When the fragment is not ready, nothing is scrolled and the follow-up mode 2
                // task is never posted.
                if (!host.fragment.isReady()) return
                host.binding.categoryList.scrollToPosition(position)
                // Posting defers the focus attempt until after the scroll.
                // findViewHolderForAdapterPosition gives null for rows not yet laid out.
                host.binding.categoryList.post(FocusRestoreRunnable(host, position, 2))
            }

            1 -> {
                // This mode skips the readiness check and leaves restorePending and RestoreFlags
                // untouched.
                val itemView = host.binding.categoryList.findViewHolderForAdapterPosition(position)?.itemView
                itemView?.requestFocus()
            }

            2 -> {
                if (!host.fragment.isReady()) return
                try {
                    val itemView = host.binding.categoryList.findViewHolderForAdapterPosition(position)?.itemView
                    if (itemView != null && itemView.requestFocus()) {
                        host.restorePending = false
                    }
                } finally {
                    // The finally clears the VOD_RESTORE key after a single attempt, even if the
                    // row was missing, refused focus or threw. Any other pending key is left as it
                    // is.
                    if (RestoreFlags.pendingKey == "VOD_RESTORE") {
                        RestoreFlags.pendingKey = null
                    }
                }
            }

            else -> {
                if (!host.fragment.isReady()) return
                try {
                    val itemView = host.binding.itemList.findViewHolderForAdapterPosition(position)?.itemView
                    if (itemView != null && itemView.requestFocus()) {
                        host.restorePending = false
                    }
                } finally {
                    if (RestoreFlags.pendingKey == "VOD_RESTORE") {
                        RestoreFlags.pendingKey = null
                    }
                }
            }
        }
    }
}
