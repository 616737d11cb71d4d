package common

import repository.Stream

/** Source lists as the episode sources sheet takes them. */
object ResultUtils {
    /** [result] as a list of sources (a list of other things, or anything else, gives none). */
    @JvmStatic
    fun asSources(result: Any?): List<Stream> = (result as? List<*>)?.filterIsInstance<Stream>().orEmpty()
}
