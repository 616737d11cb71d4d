/*
 * Parameterless action object for the live guide fragment, chosen by kind. Kind 0 builds settings,
 * kind 1 reports whether the view binding exists, and kinds 3, 4, 6 and 7 report whether no
 * preview is running. Kind 2 opens the channel search dialog, whose text watcher, first filter
 * call and result click share the same query and result references. Any other kind fades the
 * fullscreen cover and shrinks the preview container to its target bounds, then runs kind 5, which
 * clears the preview flag and restores focus.
 */
package app.guide

import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import app.preview.PreviewTransition
import app.search.GuideSearchFilter
import app.settings2.IptvSettings
import app.ui.binding.GuideBinding
import com.debridxtream.tv.R
import kotlin.jvm.internal.Ref

/**
 * The result depends on kind: the IPTV settings, a Boolean check, or Unit for actions.
 */
class GuideSearchAction(
    @JvmField val fragment: LiveTvGuideFragment,
    @JvmField val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        if (kind == 0) {
            // Builds a new IptvSettings on every call; nothing is cached here.
            return IptvSettings(fragment.requireContext())
        }
        if (kind == 1) {
            val b = fragment
            return b.binding != null
        }
        if (kind == 2) {
            // Without a controls holder no dialog is opened and Unit is returned.
            val state = fragment.controlsHolder ?: return Unit
            val b = state.fragment as LiveTvGuideFragment
            val context = b.requireContext()
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_live_guide_search, null)
            val dialog =
                AlertDialog.Builder(context)
                    .setView(dialogView)
                    .create()
            
            val window = dialog.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            
            val searchInput = dialogView.findViewById<EditText>(R.id.et_guide_search)
            val resultsRecyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_guide_search_results)
            val emptyText = dialogView.findViewById<TextView>(R.id.tv_guide_search_empty)
            
            // SearchTextWatcher and GuideSearchFilter write these refs, so the click handler reads
            // whatever result list was stored last when it indexes by position.
            val lastQueryRef = Ref.ObjectRef<String>()
            val searchResultsRef = Ref.ObjectRef<List<GuideChannel>>()
            // Starts empty so the click handler has a list to read before the first filter call.
            searchResultsRef.element = emptyList()
            
            // Choosing a result closes the dialog and shows the results in the guide.
            val adapter = GuideSearchAdapter { position ->
                dialog.dismiss()
                state.onFilterAction.invoke(searchResultsRef.element[position], searchResultsRef.element)
            }
            
            resultsRecyclerView.layoutManager = LinearLayoutManager(context)
            resultsRecyclerView.adapter = adapter
            
            searchInput.addTextChangedListener(SearchTextWatcher(lastQueryRef, state, searchResultsRef, adapter, emptyText, resultsRecyclerView))
            
            searchInput.requestFocus()
            // The keyboard request is posted 100 ms later so it runs after the focus request has
            // been handled.
            searchInput.postDelayed({
                (context.getSystemService(InputMethodManager::class.java))?.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
            }, 100L)
            
            // Runs the filter once with an empty query so the list and empty text are filled
            // before the dialog appears.
            GuideSearchFilter.filter(lastQueryRef, state, searchResultsRef, adapter, emptyText, resultsRecyclerView, "")
            
            dialog.show()
            val window2 = dialog.window
            // The size is set after show because AlertDialog applies its own window layout when
            // shown; at density 2.0 this gives 1720 by 1320 pixels.
            window2?.setLayout(
                (860 * b.resources.displayMetrics.density).toInt(),
                (660 * b.resources.displayMetrics.density).toInt()
            )
            return Unit
        }
        if (kind == 3) {
            val b = fragment
            return !b.previewStarted
        }
        if (kind == 4) {
            val b = fragment
            return !b.previewStarted
        }
        if (kind == 5) {
            val b = fragment
            b.previewStarted = false
            // Focus goes back to the saved view only if it is still attached, otherwise to
            // the grid. binding!! throws if the view is already gone.
            var focusTarget = b.savedFocus
            if (focusTarget != null) {
                val self2 = if (focusTarget.isAttachedToWindow) focusTarget else null
                focusTarget = if (self2 == null) b.binding!!.epgGrid else self2
            } else focusTarget = b.binding!!.epgGrid
            focusTarget.requestFocus()
            return Unit
        }
        if (kind == 6) {
            val b = fragment
            return !b.previewStarted
        }
        if (kind == 7) {
            val b = fragment
            return !b.previewStarted
        }
        val b = fragment
        // Nothing animates once the binding is gone, and each step rereads previewTransition, so a
        // null transition skips that step.
        if (b.binding != null) {
            val transition: PreviewTransition? = b.previewTransition
            if (transition != null) {
                val previewBinding = transition.binding as GuideBinding
                previewBinding.fullscreenCover.animate().alpha(0.0f).setDuration(150L)
                    .withEndAction { previewBinding.fullscreenCover.visibility = View.GONE }
                    .start()
            }
            val transition2: PreviewTransition? = b.previewTransition
            if (transition2 != null) {
                // Kind 5 runs at the end only through ActionRunnable kind 1, which invokes it only
                // when the transition's readyCheck returns true.
                val onEnd = GuideSearchAction(b, 5)
                val binding = transition2.binding as GuideBinding
                val root = binding.root
                val bounds = transition2.targetBounds()
                // Scale is target size over root size: bounds[2] of 480 on a 1920-wide root gives
                // scaleX 0.25, while bounds[0] and bounds[1] become the translation.
                val sx = bounds[2] / root.width
                val sy = bounds[3] / root.height
                binding.fullscreenContainer.animate()
                    ?.scaleX(sx)?.scaleY(sy)
                    ?.translationX(bounds[0])?.translationY(bounds[1])
                    ?.setDuration(320L)?.setInterpolator(DecelerateInterpolator())
                    ?.withEndAction(ActionRunnable(1, transition2, onEnd))?.start()
            }
        }
        return Unit
    }
}
