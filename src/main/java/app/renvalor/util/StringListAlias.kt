/*
 * Gson TypeToken subclass that keeps List<String> available at runtime.
 */
package app.renvalor.util

class StringListAlias : com.google.gson.reflect.TypeToken<List<String>>()
