/*
 * One click listener class serves two roles, chosen by kind. 0 switches the owner's media type;
 * any other value opens or closes a filter.
 */
package app.ui2

import android.view.View

class LibraryClickListener(
    val owner: DiscoverScreenHolder,
    val value: String,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Clicking the type that is already selected does nothing, so the view model is
                // not asked again.
                if (owner.mediaType == value) return
                owner.mediaType = value
                owner.styleTypeSwitch()
                owner.viewModel.onMediaTypeSelected(value)
            }
            else -> {
                // Clicking the active filter clears it to an empty string. Focus is posted into
                // the expand panel only when a filter was just opened, so it runs after the
                // rebuild.
                owner.activeFilter = if (owner.activeFilter == value) "" else value
                owner.rebuildFilterRows()
                if (owner.activeFilter == value) {
                    owner.filterExpandPanel.post(FocusRunnable(owner, 0))
                }
            }
        }
    }
}
