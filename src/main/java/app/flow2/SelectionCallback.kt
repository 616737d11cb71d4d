package app.flow2

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import app.settings.SettingsOptions

/** A choice made in a list dialog; [kind] 5 is the app language ([SettingsOptions.appLanguages], "" = the device's). */
class SelectionCallback(val kind: Int) : (Int) -> Unit {
    override fun invoke(index: Int) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(SettingsOptions.appLanguages[index]))
    }
}
