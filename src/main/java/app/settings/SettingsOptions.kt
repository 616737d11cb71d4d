package app.settings

/**
 * The option tables of the settings choice dialogs: for each setting, the stored values and the
 * labels shown, in the same order. Each `*Index(value)` is the position of a stored value, or 0
 * (the default, listed first) for a value not in the table.
 */
object SettingsOptions {
    val uiModes = listOf("auto", "tv", "phone")
    val layoutLabels = arrayOf("Automatic", "TV (remote)", "Phone / tablet (touch)")
    fun layoutIndex(value: String?) = indexIn(uiModes, value)

    val liveTvStyles = listOf("guide", "classic")
    val liveTvLayoutLabels = arrayOf("TV guide (grid)", "Classic (channel list)")
    fun liveTvLayoutIndex(value: String?) = indexIn(liveTvStyles, value)

    val audioLangs = listOf("EN", "FR", "DE", "ES", "IT", "PT", "NL", "AR", "TR")
    val audioLanguageLabels =
        arrayOf("English", "French", "German", "Spanish", "Italian", "Portuguese", "Dutch", "Arabic", "Turkish")
    fun audioLanguageIndex(value: String?) = indexIn(audioLangs, value)

    val audioLangs2 = listOf("NONE") + audioLangs
    val secondaryAudioLanguageLabels = arrayOf("None") + audioLanguageLabels
    fun secondaryAudioLanguageIndex(value: String?) = indexIn(audioLangs2, value)

    val syncIntervalValues = listOf("3", "6", "12", "24")
    val syncIntervalLabels = arrayOf("Every 3 hours", "Every 6 hours", "Every 12 hours", "Every 24 hours")

    val rowDensities = listOf("standard", "compact", "comfortable")
    val rowDensityLabels = arrayOf("Standard", "Compact", "Comfortable")
    fun rowDensityIndex(value: String?) = indexIn(rowDensities, value)

    val timelineZooms = listOf("standard", "compact", "wide")
    val timelineZoomLabels = arrayOf("Standard (2 hours)", "Compact (3 hours)", "Wide (1 hour)")
    fun timelineZoomIndex(value: String?) = indexIn(timelineZooms, value)

    /** App languages: "" follows the device. */
    val appLanguages = listOf("", "en", "fr", "de", "es", "it", "pt", "nl", "ar", "tr")
    val options = arrayOf("Device language", "English", "Français", "Deutsch", "Español", "Italiano", "Português", "Nederlands", "العربية", "Türkçe")
    fun indexOf(languageCode: String?) = indexIn(appLanguages, languageCode)

    private fun indexIn(values: List<String>, value: String?): Int =
        values.indexOfFirst { it.equals(value, ignoreCase = true) }.coerceAtLeast(0)
}
