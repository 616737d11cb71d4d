package app.settings2

/**
 * Type token for the stored list of Stremio addon URLs.
 */
class AddonUrlListType : md.a_2<List<String>>()
