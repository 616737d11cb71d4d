package app.settings2

/**
 * Type token for the stored list of Stremio addon URLs.
 */
class AddonUrlListType : com.google.gson.reflect.TypeToken<List<String>>()
