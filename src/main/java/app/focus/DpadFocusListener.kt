/*
 * Handles D-pad key-down events for views under root, in one of two modes picked by mode. With
 * mode 0, the platform's own focusSearch result is used while it stays under root. When that
 * result would leave root, the key is consumed and focus wraps to the focusable farthest toward
 * the opposite side. With any other mode, the natural result is kept only if it overlaps the
 * current view across the direction of travel; otherwise the nearest overlapping focusable ahead
 * is picked by screen position. Key-up events and unmapped keys always return false.
 */
package app.focus

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

/**
 * A key listener that manages D-pad focus navigation for specific view sets.
 */
class DpadFocusListener(
    private val root: ViewGroup,
    private val mode: Int
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Mode 0 wraps focus around root's edges; any other value takes the alignment-based branch
        // below.
        if (mode == 0) {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                // Returning false when nothing under root holds focus lets the system handle the
                // key normally.
                val currentFocus = root.findFocus() ?: return false
                
                // Map keycodes to focus search directions
                val direction = when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                    KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                    KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
                    KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                    else -> return false
                }
                
                // Attempt natural focus search first
                val nextView = currentFocus.focusSearch(direction)
                // A null result means nothing is focusable that way at all, and that case also
                // falls through to wrapping.
                if (nextView != null) {
                    // The ancestor walk starts at nextView's parent, so root itself never counts
                    // as inside, while a view at any depth below root does.
                    var parent = nextView.parent
                    var isWithinRoot = false
                    while (parent != null) {
                        if (parent == root) {
                            isWithinRoot = true
                            break
                        }
                        parent = parent.parent
                    }
                    
                    if (isWithinRoot) {
                        return false // Natural focus search is enough
                    }
                }

                // Natural search leaves the root: wrap around to the farthest focusable on the opposite side
                val focusDirection = when(direction) {
                    // Wrapping scans from the opposite edge: pressing RIGHT at the right edge
                    // scans with FOCUS_LEFT for the leftmost view, and pressing UP scans with
                    // FOCUS_DOWN for the bottom-most view.
                    View.FOCUS_UP -> View.FOCUS_DOWN
                    View.FOCUS_DOWN -> View.FOCUS_UP
                    View.FOCUS_LEFT -> View.FOCUS_RIGHT
                    View.FOCUS_RIGHT -> View.FOCUS_LEFT
                    else -> return true
                }
                
                val focusables = root.getFocusables(focusDirection)
                
                if (focusables.isNotEmpty()) {
                    var candidate: View? = null
                    
                    // The start value loses to any real coordinate, so the first focusable seen
                    // becomes the candidate; LEFT and UP then keep the smallest coordinate, RIGHT
                    // and DOWN the largest.
                    var bestScore = when(focusDirection) {
                         View.FOCUS_LEFT, View.FOCUS_UP -> Int.MAX_VALUE
                         View.FOCUS_RIGHT, View.FOCUS_DOWN -> Int.MIN_VALUE
                         else -> 0 
                    }

                    for (v in focusables) {
                        if (v == currentFocus) continue
                        
                        val loc = IntArray(2)
                        // Only one screen coordinate of each view is compared, x for horizontal
                        // and y for vertical wrapping, so the target need not share the current
                        // row or column.
                        v.getLocationOnScreen(loc)
                        
                        var isBetter = false
                        when (focusDirection) {
                            View.FOCUS_LEFT -> isBetter = loc[0] < bestScore
                            View.FOCUS_RIGHT -> isBetter = loc[0] > bestScore
                            View.FOCUS_UP -> isBetter = loc[1] < bestScore
                            View.FOCUS_DOWN -> isBetter = loc[1] > bestScore
                        }
                        
                        // The strict comparison keeps the earliest view in getFocusables order on
                        // a tie. Example: pressing RIGHT with views at x 40, 300 and 40 picks the
                        // first view at 40.
                        if (isBetter) {
                            bestScore = if (focusDirection == View.FOCUS_UP || focusDirection == View.FOCUS_DOWN) loc[1] else loc[0]
                            candidate = v
                        }
                    }
                    
                    if (candidate != null && candidate != currentFocus) {
                        candidate.requestFocus()
                    }
                }
                // The key is consumed even when focusables was empty or no candidate was found, so
                // focus cannot leave root this way.
                return true
            }
        } else {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                val currentFocus = root.findFocus() ?: return false
                
                val direction = when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                    KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                    KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
                    KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                    else -> return false
                }
                
                // Unlike mode 0, a null natural result is not handled here, and the system gets
                // the key.
                val nextView = currentFocus.focusSearch(direction) ?: return false
                var parent = nextView.parent
                var isWithinRoot = false
                while (parent != null) {
                    if (parent == root) {
                        isWithinRoot = true
                        break
                    }
                    parent = parent.parent
                }
                
                // Only handle the key when the natural search stays inside the root
                if (!isWithinRoot) {
                    return false
                }

                // Screen coordinates let views under different parents inside root be compared
                // directly.
                val loc1 = IntArray(2)
                val loc2 = IntArray(2)
                currentFocus.getLocationOnScreen(loc1)
                nextView.getLocationOnScreen(loc2)
                
                // Accept the natural result when it overlaps the current view across the direction of travel
                val overlap = when (direction) {
                    View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                         val top1 = loc1[1]; val bot1 = top1 + currentFocus.height
                         val top2 = loc2[1]; val bot2 = top2 + nextView.height
                         // Spans are half-open: a current view with top 100 and height 50 spans
                         // 100 to 150, so a next view starting at y 150 does not overlap, while
                         // one starting at 149 does.
                         !(bot2 <= top1 || top2 >= bot1)
                    }
                    View.FOCUS_UP, View.FOCUS_DOWN -> {
                         val left1 = loc1[0]; val right1 = left1 + currentFocus.width
                         val left2 = loc2[0]; val right2 = left2 + nextView.width
                         !(right2 <= left1 || left2 >= right1)
                    }
                    else -> true
                }
                
                if (overlap) {
                    // Focus is moved explicitly and the key consumed, instead of returning false
                    // as mode 0 does.
                    nextView.requestFocus()
                    return true
                }
                
                // Fallback: closest focusable in the given direction that overlaps the current view
                val focusables = root.getFocusables(direction)

                // The fallback keeps the candidate with the smallest distance; the strict
                // comparison below makes the first in getFocusables order win ties.
                var best: View? = null
                var bestDist = Int.MAX_VALUE
                
                val locCurrent = IntArray(2)
                currentFocus.getLocationOnScreen(locCurrent)
                
                val curLeft = locCurrent[0]
                val curTop = locCurrent[1]
                val curRight = curLeft + currentFocus.width
                val curBottom = curTop + currentFocus.height
                // Integer division floors the half size, so for odd widths or heights the center
                // is rounded down.
                val curCenterX = curLeft + currentFocus.width / 2
                val curCenterY = curTop + currentFocus.height / 2
                
                for (v in focusables) {
                    if (v == currentFocus) continue
                    
                    val locV = IntArray(2)
                    v.getLocationOnScreen(locV)
                    
                    val vLeft = locV[0]
                    val vTop = locV[1]
                    val vRight = vLeft + v.width
                    val vBottom = vTop + v.height
                    val vCenterX = vLeft + v.width / 2
                    val vCenterY = vTop + v.height / 2
                    
                    if (direction == View.FOCUS_LEFT) {
                        // A candidate needs its center strictly past the current center in the
                        // travel direction and must share part of the perpendicular span, by the
                        // same half-open test as above.
                        if (vCenterX >= curCenterX) continue
                        if (vBottom <= curTop || vTop >= curBottom) continue
                    } else if (direction == View.FOCUS_RIGHT) {
                        if (vCenterX <= curCenterX) continue
                        if (vBottom <= curTop || vTop >= curBottom) continue
                    } else if (direction == View.FOCUS_UP) {
                        if (vCenterY >= curCenterY) continue
                        if (vRight <= curLeft || vLeft >= curRight) continue
                    } else if (direction == View.FOCUS_DOWN) {
                        if (vCenterY <= curCenterY) continue
                        if (vRight <= curLeft || vLeft >= curRight) continue
                    } else {
                        continue
                    }
                    
                    // Distance along the direction of travel
                    val dist = if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                         // Only the center offset along the travel axis counts. Example: a current
                         // view at left 100 with width 200 has center x 200; a candidate at left
                         // 400 with width 100 has center 450, giving distance 250.
                         Math.abs(vCenterX - curCenterX)
                    } else {
                         Math.abs(vCenterY - curCenterY)
                    }
                    
                    if (dist < bestDist) {
                        bestDist = dist
                        best = v
                    }
                }
                
                if (best != null && best != currentFocus) {
                    best.requestFocus()
                }
                // The key is consumed even when no candidate qualified, so focus stays put and the
                // system runs no search of its own.
                return true
            }
        }
        // Reached for key-up, other actions or a null event, which are all left to the system.
        return false
    }
}
