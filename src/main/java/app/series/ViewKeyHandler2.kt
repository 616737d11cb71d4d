/*
 * Routes key events of the views this listener is set on by [kind]. Each kind casts [target] to
 * another screen's holder, adapter or panel and handles one narrow case, mostly a single key on
 * ACTION_DOWN. It then runs that target's move, scroll or dismiss callback. Returning true
 * consumes the event, so the view's default handling and focus search are skipped; false leaves
 * the key to the view. A [target] of the wrong type for its kind throws ClassCastException.
 */
package app.series

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.movie.detail.VodBrowseFragment
import app.movie.detail.VodUiRunnable
import app.live.LiveRailController
import app.live.LiveKeyAction
import app.player.ChannelViewHolder
import app.player.ScrollToSelectionAction
import app.reflect.ContentBinding
import app.home.ContinueWatchingViewHolder
import app.home.SidebarAdapter
import app.views.SummaryHolder

/** ViewKeyHandler's kinds 1 and up, split out (out of the build): their targets are other screens' holders and panels. */
class ViewKeyHandler2(val target: Any, val kind: Int) : View.OnKeyListener {
    /**
     * Each branch returns on its own, so no kind falls through to another.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            1 -> {
                // The handler is read before the key check, so the cast runs for every event,
                // ACTION_UP included. 22 is KEYCODE_DPAD_RIGHT.
                val scrollAction = (target as SeasonAdapter).onMoveRight as ScrollToSelectionAction?
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != 22) {
                    return false
                }
                scrollAction?.invoke()
                // With no handler set the press is not consumed, and the view's own focus search
                // moves right instead.
                if (scrollAction != null) {
                    return true
                } else {
                    return false
                }
            }

            2 -> {
                val h2 = target as ChannelViewHolder
                val onMoveLeft = h2.adapter.onMoveLeft
                // 21 is KEYCODE_DPAD_LEFT.
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != 21) {
                    return false
                }
                val position = h2.b()
                // Only items in the first column of the four-column grid hand focus to the left
                if (position == -1 || (position % 4) != 0) {
                    return false
                }
                // Example: position 8 gives 8 % 4 == 0 and reaches this line, while position 5
                // gives remainder 1 and has already returned false.
                onMoveLeft?.invoke()
                if (onMoveLeft != null) {
                    return true
                } else {
                    return false
                }
            }

            3 -> {
                val vodBrowseFragment = target as VodBrowseFragment
                // 20 is KEYCODE_DPAD_DOWN; any other key, or the key's release, is left to the
                // view.
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != 20) {
                    return false
                }
                val recyclerViewProxySelector = vodBrowseFragment.focus
                var resultViewHolder =
                    (recyclerViewProxySelector.binding as SummaryHolder).recyclerView as RecyclerView
                // The runnable is posted to the list's message queue rather than run now, so it
                // runs after this key event has been handled.
                resultViewHolder.post(VodUiRunnable(
                    recyclerViewProxySelector,
                    0
                ))
                // DPAD_DOWN is always consumed here, so default focus search never moves focus
                // down from this view.
                return true
            }

            4 -> {
                val continueWatchingViewHolder = target as ContinueWatchingViewHolder
                // Any of these three keys counts as a confirm press.
                val isConfirmKey = when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_NUMPAD_ENTER -> true
                    else -> false
                }

                when {
                    // Back and confirm act on ACTION_UP; their ACTION_DOWN returns false.
                    keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                        continueWatchingViewHolder.hideQuickInfo()
                        // Focus goes back to the card itself once its quick info is hidden.
                        continueWatchingViewHolder.itemView.requestFocus()
                        return true
                    }
                    // restoreFocus swallows exactly one confirm release. It is cleared here, so
                    // the next press is handled normally.
                    isConfirmKey && event.action == KeyEvent.ACTION_UP
                        && continueWatchingViewHolder.restoreFocus -> {
                        continueWatchingViewHolder.restoreFocus = false
                        return true
                    }
                    else -> return false
                }
            }

            5 -> {
                val sidebarAdapter = target as SidebarAdapter
                // Short-circuit order means onMoveRight runs only for a DPAD_RIGHT press. Its
                // Boolean result decides whether the key is consumed.
                return event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                    sidebarAdapter.onMoveRight.invoke() as Boolean
            }

            6 -> {
                val liveRailController = target as LiveRailController
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != 22) {
                    return false
                }
                // Every DPAD_RIGHT press is consumed once onMoveRight has run.
                liveRailController.onMoveRight.invoke()
                if (java.lang.Boolean.TRUE != null) {
                    return true
                } else {
                    return false
                }
            }

            7 -> {
                val action = target as LiveKeyAction
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != 22) {
                    return false
                }
                // The action runs for each DPAD_RIGHT press, including repeats while the key is
                // held, and every such press is consumed.
                action.invoke()
                if (java.lang.Boolean.TRUE != null) {
                    return true
                } else {
                    return false
                }
            }

            else -> {
                val contentBinding = target as ContentBinding
                // On ACTION_DOWN, Back and Escape dismiss and DPAD_DOWN runs onMoveDown. Other
                // keys and every ACTION_UP are left to the view.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        if (keyCode == 20) {
                            (contentBinding.onMoveDown as LiveKeyAction).invoke()
                            return true
                        }
                        if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
                            return false
                        }
                    }
                    // Back arrives here directly, and Escape arrives by falling through both inner
                    // checks.
                    contentBinding.dismiss(false)
                    return true
                }
                return false
            }
        }
    }
}
