package app.sources

import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbVideo
import java.util.regex.Pattern

// kind: 0 = fixed score for any stream, 1 = YouTube video with a key, else = literal regex quote
class MappingFunction(private val kind: Int) : (Any?) -> Any? {
    /**
     * kind 1 requires a TmdbVideo argument and any other kind requires a String. Any other
     * argument type throws ClassCastException.
     */
    override fun invoke(arg: Any?): Any? =
        when (kind) {
            0 -> 0.5
            1 -> with(arg as TmdbVideo) {
                site != null && site.equals(
                    "YouTube",
                    ignoreCase = true
                ) && !key.isNullOrBlank()
            }

            else -> Pattern.quote(arg as String)
        }
}
