package languages

/** The name under which the DI builds the release-language cloud sync. */
typealias LanguageSource = app.languages.LanguageCloudSync
