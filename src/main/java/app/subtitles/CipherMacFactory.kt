/*
 * Creates JCA Cipher objects through a() when variant is 2 and Mac objects for any other value,
 * using the given provider only when it is non-null. The o_2 methods f, k and p all throw
 * UnsupportedOperationException. The companion maps a list into Bundles with BundleMapper, stores
 * them under "c" and the long under "d", and returns the marshalled Parcel bytes.
 */
package app.subtitles

import android.os.Bundle
import android.os.Parcel
import da.i0_2
import pb.BundleMapper
import app.guide.GuideGenre
import wa.k_2
import y2.c0_2
import y2.o_2
import y2.w_2
import java.security.Provider
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.Mac

// variant 2 creates Cipher instances, any other value Mac instances
class CipherMacFactory(@JvmField val variant: Int) : k_2, o_2 {
    override fun a(algorithm: String?, provider: Provider?): Any {
        return when (variant) {
            2 -> if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
            else -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
        }
    }

    override fun f(value: w_2) {
        throw UnsupportedOperationException()
    }

    override fun k() {
        throw UnsupportedOperationException()
    }

    override fun p(i: Int, j: Int): c0_2 {
        throw UnsupportedOperationException()
    }

    companion object {
        @JvmStatic
        fun toBundleBytes(list: i0_2<*>, i: Long): ByteArray {
            val mapper = BundleMapper(24)
            val bundle = Bundle().apply {
                // Each mapped element must be a Bundle, or the cast throws ClassCastException.
                putParcelableArrayList("c", ArrayList(list.map { item -> mapper.apply(item) as Bundle }))
                putLong("d", i)
            }
            val obtain = Parcel.obtain()
            obtain.writeBundle(bundle)
            val bytes = obtain.marshall()
            // Recycling comes after marshall(), which returns its own array, so the bytes stay
            // valid once the Parcel goes back to the pool.
            obtain.recycle()
            return bytes
        }
    }
}
