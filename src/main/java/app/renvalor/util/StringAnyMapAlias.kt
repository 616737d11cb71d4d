/*
 * Gson TypeToken subclass that keeps Map<String, Any?> available at runtime.
 */
package app.renvalor.util

class StringAnyMapAlias : com.google.gson.reflect.TypeToken<Map<String, Any?>>()
