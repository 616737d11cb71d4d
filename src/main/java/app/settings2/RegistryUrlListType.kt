package app.settings2

/**
 * Type token for the stored list of addon registry URLs.
 */
class RegistryUrlListType : com.google.gson.reflect.TypeToken<List<String>>()
