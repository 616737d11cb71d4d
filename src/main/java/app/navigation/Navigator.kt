package app.navigation

import androidx.fragment.app.Fragment
import app.ui.BaseActivity

/** Moves the app's shell to one of its top-level tabs ([route]: "settings", "home", …), then runs [onDone]. */
object Navigator {
    @JvmStatic
    fun navigate(fragment: Fragment, route: String, onDone: () -> Any?) {
        (fragment.activity as? BaseActivity)?.navigateToTab(route) ?: return
        onDone()
    }
}
