package app.async

import java.io.Reader
import java.io.StringReader

/**
 * A [Reader] that yields the characters of [prefix] first, then the remaining characters produced
 * by [rest].
 */
class ConcatReader(
    private val prefix: StringReader,
    private val rest: XmlDeclFilterReader,
) : Reader() {

    private var inPrefix = true

    override fun read(cbuf: CharArray, off: Int, len: Int): Int {
        if (!inPrefix) return rest.read(cbuf, off, len)
        // A -1 here only means the prefix is used up; this same call then falls through to rest.
        val n = prefix.read(cbuf, off, len)
        if (n != -1) return n
        inPrefix = false
        return rest.read(cbuf, off, len)
    }

    override fun close() {
        try {
            prefix.close()
        } finally {
            rest.close()
        }
    }
}
