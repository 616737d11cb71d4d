package app.settings

/** One entry of a settings picker: the value stored ([key], such as a category id) and its label. */
data class SettingOption(val key: String, val label: String)
