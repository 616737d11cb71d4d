package app.media

import androidx.fragment.app.Fragment
import app.data.query.EpisodeDao
import app.settings2.CredentialsPrefs
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import repository.XtreamRepository

/**
 * What the phone home gives its helpers: the repository, the episode store and the stored server
 * account, with its hero, refresh and focus controls (the Kotlin shape of app.home.HomeViewHost).
 */
interface MediaHost {
    val featureState: XtreamRepository
    val session: EpisodeDao
    val settingsRepo: CredentialsPrefs
    val fragment: Fragment

    fun showHero(item: FeaturedItem)

    fun refresh()

    fun resetFocus()

    fun isBusy(): Boolean
}
