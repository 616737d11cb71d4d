/*
 * Builds KeyAgreement objects through a() for variant 2 and MessageDigest objects otherwise, and
 * also picks subtitle parsers by the format's MIME type in field n. b() accepts eight MIME types,
 * and c() builds a parser for them, passing the format's q data to some of them. e() maps each of
 * those types to 1 or 2. c() and e() throw IllegalArgumentException for any other type, so b()
 * should be checked first. The companion classifies a resolution string.
 */
package app.subtitles

import app.subtitles.n_2
import app.subtitles.p_2
import wa.k_2
import y2.c0_2
import y2.o_2
import y2.w_2
import zf.ContainerFormat
import java.security.MessageDigest
import java.security.Provider
import java.util.Locale
import javax.crypto.KeyAgreement

// variant 2 creates KeyAgreement instances, any other value MessageDigest instances
class SubtitleParserFactory(@JvmField val variant: Int) : n_2, k_2, o_2 {
    /**
     * With no argument the variant is 1, so a() returns MessageDigest instances.
     */
    constructor() : this(1)

    override fun a(algorithm: String?, provider: Provider?): Any {
        return when (variant) {
            2 -> if (provider == null) {
                KeyAgreement.getInstance(algorithm)
            } else {
                KeyAgreement.getInstance(algorithm, provider)
            }
            else -> if (provider == null) {
                MessageDigest.getInstance(algorithm)
            } else {
                MessageDigest.getInstance(algorithm, provider)
            }
        }
    }

    override fun b(format: w1.o_2): Boolean {
        val mimeType = format.n
        return (mimeType == "text/x-ssa"
                || mimeType == "text/vtt"
                || mimeType == "application/x-mp4-vtt"
                || mimeType == "application/x-subrip"
                || mimeType == "application/x-quicktime-tx3g"
                || mimeType == "application/pgs"
                || mimeType == "application/dvbsubs"
                || mimeType == "application/ttml+xml")
    }

    override fun c(format: w1.o_2): p_2 {
        val mimeType = format.n
        val data = format.q
        return when (mimeType) {
            "text/x-ssa" -> z3.a_2(data)
            "text/vtt" -> aa.y_2(17)
            "application/x-mp4-vtt" -> d4.a_2(0)
            "application/x-subrip" -> a4.a_2()
            "application/x-quicktime-tx3g" -> c4.a_2(data)
            "application/pgs" -> m.e_2(14)
            "application/dvbsubs" -> x3.g_2(data)
            "application/ttml+xml" -> b4.e_2()
            else -> throw IllegalArgumentException("Unsupported MIME type: " + mimeType)
        }
    }

    /**
     * Covers exactly the eight types b() accepts and throws for anything else.
     */
    override fun e(format: w1.o_2): Int {
        val mimeType = format.n
        return when (mimeType) {
            "text/x-ssa" -> 1
            "text/vtt" -> 1
            "application/x-mp4-vtt" -> 2
            "application/x-subrip" -> 1
            "application/x-quicktime-tx3g" -> 2
            "application/pgs" -> 2
            "application/dvbsubs" -> 2
            "application/ttml+xml" -> 1
            else -> throw IllegalArgumentException("Unsupported MIME type: " + mimeType)
        }
    }

    override fun f(value: w_2) {
    }

    override fun k() {
    }

    /**
     * Each call returns a new y2.l_2, whatever i and j are.
     */
    override fun p(i: Int, j: Int): c0_2 {
        return y2.l_2()
    }

    companion object {
        @JvmStatic
        fun parseResolution(str: String?): ContainerFormat {
            // Null input becomes an empty string and so falls through to SD.
            val safeStr = str?.lowercase(Locale.ROOT) ?: ""
            return when {
                // Checks run from highest to lowest, so "2160p remux of 1080p" gives UHD_4K.
                // Because these are plain substring tests, "1720" would also count as HD_720.
                safeStr.contains("2160") || safeStr.contains("4k") || safeStr.contains("uhd") -> ContainerFormat.UHD_4K
                safeStr.contains("1080") -> ContainerFormat.FHD_1080
                safeStr.contains("720") -> ContainerFormat.HD_720
                else -> ContainerFormat.SD
            }
        }
    }
}
