package app.datastore

import android.content.Context

/** Produces no migrations for any context. */
object ContextNoOp : (Context) -> List<Nothing> {
    /**
     * Ignores the context and always returns an empty list.
     */
    override fun invoke(it: Context): List<Nothing> = emptyList()
}
