package com.renvalor.debridxtreamiptv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the app under Robolectric, its host here, as Android does: Application.onCreate, then the launcher activity.
 * After the start and after each user action it prints what the screen shows (visible texts and ids, `*` on the
 * focused view) and saves a PNG in app/target/screens. Not a test (surefire doesn't pick it up by name):
 *
 *     mvn -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false [-Dactions=FILE]
 *
 * FILE has one action a line: `click ID|TEXT`, `type ID TEXT`, `key DPAD_DOWN|DPAD_CENTER|...`, `back`, `wait MS`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class AppRunner {
    private lateinit var activity: Activity
    private var step = 0

    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("no launcher activity in the manifest")
        show(launch)
        val actions = System.getProperty("actions")?.let { File(it).readLines() } ?: emptyList()
        for (line in actions.map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val (verb, rest) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            println("> $line")
            when (verb) {
                "click" -> find(rest)?.performClick() ?: println("  (nothing shows $rest)")
                "type" -> rest.split(" ", limit = 2).let { (id, text) -> (find(id) as? EditText)?.setText(text) }
                "key" -> KeyEvent.keyCodeFromString("KEYCODE_$rest").let { code ->
                    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
                }
                "back" -> activity.onBackPressed()
                "wait" -> Thread.sleep(rest.toLong())
            }
            settle()
        }
    }

    private fun show(intent: Intent) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
    }

    /** Runs what is due, follows an activity that was started, then prints and saves the screen. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.let { show(it); return }
        val root = activity.window.decorView
        println("== screen ${++step}: ${activity.javaClass.simpleName}")
        dump(root, "  ")
        val dir = File("target/screens").apply { mkdirs() }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(dir, "screen-$step.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) {
            println("$indent${if (view.isFocused) "*" else ""}${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), indent)
    }

    /** A view by id name, or else the first visible view that shows the text. */
    private fun find(key: String): View? {
        val root = activity.window.decorView
        val id = activity.resources.getIdentifier(key, "id", activity.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        fun search(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if ((v as? TextView)?.text?.toString() == key) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) search(v.getChildAt(i))?.let { return it }
            return null
        }
        return search(root)
    }
}
