package app.async

import android.util.Xml
import com.renvalor.debridxtreamiptv.data.model.EpgProgram
import org.xmlpull.v1.XmlPullParser
import java.io.PushbackReader
import java.io.Reader
import java.io.StringReader
import java.util.Calendar
import java.util.TimeZone

/**
 * The XMLTV reader: a pull parser over the feed with stray `<?xml` declarations and BOMs filtered
 * out (providers concatenate several guides), handing each `<programme>` on as an [EpgProgram].
 */
object EpgParser {
    /**
     * The declaration at the head of the feed is read here and passed through; the rest goes
     * through [XmlDeclFilterReader], which then drops every later declaration.
     */
    fun createParser(reader: Reader): XmlPullParser {
        val source = PushbackReader(reader, 8)
        val head = StringBuilder()
        var c = source.read()
        while (c != -1 && (c.toChar() == '\uFEFF' || c.toChar().isWhitespace())) c = source.read()
        if (c != -1) source.unread(c)
        val start = CharArray(5)
        val n = source.read(start, 0, 5).coerceAtLeast(0)
        val declared = n == 5 && String(start).equals("<?xml", ignoreCase = true)
        head.append(start, 0, n)
        if (declared) {
            var prev = ' '
            while (true) {
                val r = source.read()
                if (r == -1) break
                head.append(r.toChar())
                if (prev == '?' && r.toChar() == '>') break
                prev = r.toChar()
            }
        }
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(ConcatReader(StringReader(head.toString()), XmlDeclFilterReader(source, declared)))
        return parser
    }

    /** Reads the whole feed; returns how many programmes went to [onProgram]. */
    suspend fun parse(parser: XmlPullParser, onProgram: suspend (EpgProgram) -> Unit): Int {
        var count = 0
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "programme") {
                val program = processProgram(parser)
                if (program != null) {
                    onProgram(program)
                    count++
                }
            }
            event = parser.next()
        }
        return count
    }

    /** One `<programme>`: a programme without channel, times or title is skipped. */
    private fun processProgram(parser: XmlPullParser): EpgProgram? {
        val channel = parser.getAttributeValue(null, "channel")
        val start = parseTime(parser.getAttributeValue(null, "start"))
        val stop = parseTime(parser.getAttributeValue(null, "stop"))
        var title: String? = null
        var desc: String? = null
        var category: String? = null
        val depth = parser.depth
        while (true) {
            val event = parser.next()
            if (event == XmlPullParser.END_DOCUMENT) break
            if (event == XmlPullParser.END_TAG && parser.depth == depth) break
            if (event == XmlPullParser.START_TAG && parser.depth == depth + 1) {
                when (parser.name) {
                    "title" -> if (title == null) title = parser.nextText()
                    "desc" -> if (desc == null) desc = parser.nextText()
                    "category" -> if (category == null) category = parser.nextText()
                }
            }
        }
        if (channel.isNullOrBlank() || start == null || stop == null || title.isNullOrBlank()) return null
        return EpgProgram(channel, start, stop, title.trim(), desc?.trim(), category?.trim())
    }

    /** XMLTV time `yyyyMMddHHmmss [+-]HHMM` (the offset optional, UTC without it) in epoch ms. */
    fun parseTime(value: String?): Long? {
        val text = value?.trim() ?: return null
        if (text.length < 14 || !text.substring(0, 14).all { it.isDigit() }) return null
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.clear()
        cal.set(
            text.substring(0, 4).toInt(), text.substring(4, 6).toInt() - 1, text.substring(6, 8).toInt(),
            text.substring(8, 10).toInt(), text.substring(10, 12).toInt(), text.substring(12, 14).toInt(),
        )
        var millis = cal.timeInMillis
        val offset = text.substring(14).trim()
        if (offset.length == 5 && (offset[0] == '+' || offset[0] == '-') && offset.substring(1).all { it.isDigit() }) {
            val minutes = offset.substring(1, 3).toInt() * 60 + offset.substring(3, 5).toInt()
            millis -= (if (offset[0] == '+') 1 else -1) * minutes * 60_000L
        }
        return millis
    }
}
