package app.renvalor.util

/**
 * Fixes the type argument of md.a_2 to a list of strings.
 */
class StringListAlias : md.a_2<List<String>>()
