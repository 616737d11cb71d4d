/*
 * Maps a navigation click to an action by kind: 0 and 1 open settings, 2 reloads the view model, 3
 * and 4 open movies, and any other kind opens search.
 */
package app.home

import android.view.View

internal class NavClickListener(private val host: HomePhoneFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> host.router.openSection("settings")
            1 -> host.router.openSection("settings")
            2 -> host.viewModel.value.reload()
            3 -> host.router.openSection("movies")
            4 -> host.router.openSection("movies")
            else -> host.router.openSection("search")
        }
    }
}
