package app.settings2

/**
 * Type token for the stored list of addon registry URLs.
 */
class RegistryUrlListType : md.a_2<List<String>>()
