package app.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's main shell: screens ask it to switch to a top-level tab ("home", "iptv",
 * "movies", ...) by name.
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun navigateToTab(tab: String)
}
