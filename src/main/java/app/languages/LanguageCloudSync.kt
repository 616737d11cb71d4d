package app.languages

/**
 * The cloud side of the release-language sync that LanguageSyncRepository is built with (the DI
 * hands it under the name languages.LanguageSource). No member of it is called yet.
 */
class LanguageCloudSync
