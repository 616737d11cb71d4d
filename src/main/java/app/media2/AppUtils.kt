/*
 * Gathers unrelated callbacks in one class that implements many small interfaces, and puts static
 * helpers in its companion. The codec path is the part with a required order: s gets a codec from
 * createCodec, configures it, then starts it, each step in its own trace section, and releases the
 * codec when configuring or starting throws. Other overrides supply a preference summary, clear a
 * list, yield a completed true task, read the wall clock, fetch package signatures and delegate to
 * helpers in other classes. The companion also clamps buffer pool sizes, sets a color's alpha and
 * maps settings categories to their styles.
 */
package app.media2

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Trace
import android.text.TextUtils
import android.view.Surface
import androidx.preference.EditTextPreference
import com.debridxtream.tv.R
import com.google.android.gms.common.api.internal.t_2
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import gc.c0_2
import java.io.File
import java.io.IOException
import n2.j_2
import n2.m_2
import nh.v0_2
import qa.o_2
import quality.VideoQuality
import settings.SettingsCategory
import settingsui.CategoryStyle
import z1.u_2

open class AppUtils :
    b7.c_2<EditTextPreference>,
    t_2<Any, Void?>,
    i6.a_2,
    l4.a_2,
    m8.c_2,
    SuccessContinuation<Void?, Boolean>,
    n2.i,
    nh.j1_2,
    o7.a_2,
    ri.h_2 {

    override fun a(key: e6.e_2, value: nc.f_2) {
    }

    override fun b(preference: EditTextPreference): CharSequence? {
        val context = preference.a
        return if (TextUtils.isEmpty(null)) {
            context.getString(R.string.not_set)
        } else {
            null
        }
    }

    override fun clear() {
    }

    /**
     * The argument must be a MutableList; any other type, or null, makes the cast throw before
     * clear runs.
     */
    override fun q(list: Any?) {
        (list as MutableList<*>).clear()
    }

    override fun v(status: String, error: mh.i): mh.j_2 {
        return v0_2.f(status, error)
    }

    @Throws(IOException::class)
    override fun s(configuration: o_2): j_2 {
        // Declared before the try so the catch blocks can release a codec that was created but
        // then failed; it is still null when createCodec itself throws, and then nothing is
        // released.
        var mediaCodec: MediaCodec? = null
        try {
            mediaCodec = createCodec(configuration)
            Trace.beginSection("configureCodec")
            val surface = configuration.e as Surface?
            val flags = if (surface == null && (configuration.b as m_2).h && u_2.a >= 35) 8 else 0
            mediaCodec.configure(configuration.c as MediaFormat?, surface, configuration.f as MediaCrypto?, flags)
            Trace.endSection()
            Trace.beginSection("startCodec")
            mediaCodec.start()
            Trace.endSection()
            return ic.o_2(mediaCodec, configuration.w_3 as c0_2?)
        } catch (exception: IOException) {
            // Frees the codec before the same exception is rethrown, so the caller sees the
            // original failure unchanged.
            mediaCodec?.release()
            throw exception
        } catch (exception: RuntimeException) {
            mediaCodec?.release()
            throw exception
        }
    }

    /**
     * Ignores the incoming result and returns an already completed task holding true, so the
     * chained task always succeeds with true.
     */
    override fun then(result: Void?): Task<Boolean> {
        return Tasks.forResult(java.lang.Boolean.TRUE)
    }

    override fun e(): Long {
        return System.currentTimeMillis()
    }

    override fun f(key: e6.e_2): File? {
        return null
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        // Throws NameNotFoundException when no package has this name; the signatures array is
        // returned as the PackageInfo holds it, possibly null.
        return manager.getPackageInfo(packageName, 64).signatures
    }

    override fun d(context: Context, name: String): Int {
        return m8.e_2.a(context, name)
    }

    override fun c(context: Context, name: String, flag: Boolean): Int {
        return m8.e_2.d(context, name, flag)
    }

    companion object {
        @JvmField
        var secondaryInstance: AppUtils? = null
        @JvmField
        var primaryInstance: AppUtils? = null

        @JvmStatic
        fun withAlpha(color: Int, alpha: Int): Int {
            // Keeps the low 24 color bits and puts alpha in the top byte: color 0xFF112233 with
            // alpha 0x80 gives 0x80112233, and alpha bits above the lowest eight are shifted out.
            return color and 0xffffff or (alpha shl 24)
        }

        @JvmStatic
        fun createBufferPool(requestedSize: Int): bi.s_2 {
            // Clamps to 4096..1048576: a request of 100 becomes 4096, 65536 stays as it is, and
            // 2000000 becomes 1048576.
            val size = Math.min(
                1048576,
                Math.max(
                    4096,
                    requestedSize
                )
            )
            return bi.s_2(sm.g_2(), size)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(configuration: o_2): MediaCodec {
            // createByCodecName throws IOException when the named codec cannot be created, which
            // callers such as s must handle.
            val name = (configuration.b as m_2).a
            Trace.beginSection("createCodec:$name")
            val mediaCodec = MediaCodec.createByCodecName(name)
            Trace.endSection()
            return mediaCodec
        }

        @JvmStatic
        fun getCategoryStyle(category: SettingsCategory): CategoryStyle {
            // Dispatches on ordinal, not on the constant itself, so reordering SettingsCategory
            // changes which style a category gets; ordinals 0 to 6 are covered, and anything else
            // throws NoWhenBranchMatchedException.
            return when (category.ordinal) {
                0 -> CategoryStyle(
                    titleRes = R.string.s_cat_playback,
                    subtitleRes = R.string.s_cat_playback_sub,
                    iconBgColor = 0xFFFF3366.toInt(),
                    iconRes = R.drawable.ic_play
                )
                1 -> CategoryStyle(
                    titleRes = R.string.s_cat_live_tv,
                    subtitleRes = R.string.s_cat_live_tv_sub,
                    iconBgColor = 0xFF00FF88.toInt(),
                    iconRes = R.drawable.ic_live_tv
                )
                2 -> CategoryStyle(
                    titleRes = R.string.s_cat_home,
                    subtitleRes = R.string.s_cat_home_sub,
                    iconBgColor = 0xFFFFAA00.toInt(),
                    iconRes = R.drawable.ic_home
                )
                3 -> CategoryStyle(
                    titleRes = R.string.s_cat_addons,
                    subtitleRes = R.string.s_cat_addons_sub,
                    iconBgColor = 0xFF00F0FF.toInt(),
                    iconRes = R.drawable.ic_weather_cloud
                )
                4 -> CategoryStyle(
                    titleRes = R.string.s_cat_data,
                    subtitleRes = R.string.s_cat_data_sub,
                    iconBgColor = 0xFFA78BFA.toInt(),
                    iconRes = R.drawable.ic_settings
                )
                5 -> CategoryStyle(
                    titleRes = R.string.s_cat_about,
                    subtitleRes = R.string.s_cat_about_sub,
                    iconBgColor = 0xFF64748B.toInt(),
                    iconRes = R.drawable.ic_person
                )
                6 -> CategoryStyle(
                    titleRes = R.string.s_cat_account,
                    subtitleRes = R.string.s_cat_account_sub,
                    iconBgColor = 0xFFFF3355.toInt(),
                    iconRes = R.drawable.ic_logout
                )
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun parseResolution(value: String?): VideoQuality = VideoQuality.parse(value)
    }
}
