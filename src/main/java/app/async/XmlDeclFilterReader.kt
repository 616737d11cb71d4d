package app.async

import java.io.PushbackReader
import java.io.Reader

/**
 * A [Reader] that removes stray XML declarations from a stream while passing through the rest of
 * the document verbatim:
 *  - the first `<?xml` declaration is passed through and sets [declarationAllowed];
 *  - while [declarationAllowed] is `true`, every further `<?xml` declaration is dropped up to and
 *    including its terminating `?>`;
 *  - U+FEFF BOMs read before the first non-whitespace character are dropped.
 */
class XmlDeclFilterReader(
    private val source: PushbackReader,
    private var declarationAllowed: Boolean,
) : Reader() {

    private var atStart = true // before any non-whitespace char has been read

    /** Small queue of chars already produced but not yet returned to the caller. */
    private val buffer = CharArray(16)
    private var writePos = 0
    private var readPos = 0

    private fun appendChar(c: Char) {
        // Appends happen only when the queue is empty and add at most five chars, so 16 slots are
        // enough.
        if (writePos < buffer.size) buffer[writePos++] = c
    }

    override fun read(cbuf: CharArray, off: Int, len: Int): Int {
        // Per the Reader contract, a zero-length request returns 0 without consuming input.
        if (len == 0) return 0
        var produced = 0
        while (produced < len) {
            // Drain anything already queued first.
            val available = writePos - readPos
            if (available > 0) {
                val n = minOf(available, len - produced)
                System.arraycopy(buffer, readPos, cbuf, off + produced, n)
                readPos += n
                produced += n
                if (readPos >= writePos) {
                    readPos = 0
                    writePos = 0
                }
                if (produced == len) break
            }

            val r = source.read()
            if (r == -1) break // end of input — return what we have (or -1 if nothing)
            val c = r.toChar()

            // atStart is not cleared, so BOMs after leading whitespace are dropped as well.
            if (atStart && c == '\uFEFF') continue // drop BOM; atStart stays true
            // Any non-whitespace character ends the start of the document.
            if (!c.isWhitespace()) atStart = false

            if (c != '<') {
                cbuf[off + produced] = c
                produced++
                continue
            }

            // c == '<' — examine the following character to detect a processing instruction.
            val r1 = source.read()
            // A trailing '<' is queued and emitted on the next pass, before end of input is seen
            // again.
            if (r1 == -1) {
                appendChar('<')
                continue
            }
            val c1 = r1.toChar()
            if (c1 != '?') {
                // Not a PI at all; re-emit the two chars on the next loop iterations.
                appendChar('<')
                appendChar(c1)
                continue
            }

            // We've seen `<?`; "xml" (in any case) followed by whitespace or end of input next
            // makes it a declaration candidate.
            // Otherwise it's some other processing instruction, which is passed through untouched.
            val buf = CharArray(3)
            // Reads until three chars arrive or input ends; fewer than three means end of input.
            var got = 0
            while (got < 3) {
                val n = source.read(buf, got, 3 - got)
                if (n == -1) break
                got += n
            }
            if (got < 3) {
                // Not enough chars to be "xml" — pass through and let queue emission happen.
                appendChar('<')
                appendChar('?')
                for (i in 0 until got) appendChar(buf[i])
                continue
            }
            // Matching ignores case, so `<?XML` is treated as a declaration too.
            val lower0 = Character.toLowerCase(buf[0])
            val lower1 = Character.toLowerCase(buf[1])
            val lower2 = Character.toLowerCase(buf[2])
            val r3 = source.read()
            if (r3 != -1) source.unread(r3)
            if (lower0 != 'x' || lower1 != 'm' || lower2 != 'l' ||
                (r3 != -1 && !r3.toChar().isWhitespace())
            ) {
                // `<?xyz...` — some other PI; not a declaration. Pass through.
                appendChar('<')
                appendChar('?')
                for (i in 0 until 3) appendChar(buf[i])
                continue
            }

            // It IS a declaration candidate (`<?xml`).
            if (declarationAllowed) {
                // A declaration was already passed through — drop this stray one.
                consumeUntilPrologEnd()
            } else {
                // First declaration — pass it through.
                declarationAllowed = true
                // Only the opening five chars are queued; the rest of the declaration goes through
                // the plain-char path.
                appendChar('<')
                appendChar('?')
                for (i in 0 until 3) appendChar(buf[i])
            }
        }
        val total = produced
        // This returns -1 only when nothing was produced, which signals end of stream.
        return if (total == 0) -1 else total
    }

    /**
     * Consume characters up to and including the terminating `?>` of the current declaration, or
     * up to the end of input. The opening `<?xml` has already been consumed by the caller.
     */
    private fun consumeUntilPrologEnd() {
        var sawQuestion = false
        while (true) {
            val r = source.read()
            if (r == -1) return
            val ch = r.toChar()
            // For example, `??>` still ends the declaration because the second '?' keeps
            // sawQuestion true.
            if (sawQuestion && ch == '>') return
            sawQuestion = ch == '?'
            // Any other characters are consumed and discarded.
        }
    }

    override fun close() {
        source.close()
    }
}
