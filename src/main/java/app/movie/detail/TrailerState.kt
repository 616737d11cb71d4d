package app.movie.detail

/** One of the movie detail's fields, read from its [owner] (what [Host] carries). */
class TrailerState(val owner: Any?, private val read: (Any?) -> Any?) : () -> Any? {
    override fun invoke(): Any? = read(owner)
}
