package testing

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.dispatch2.LicenseManager
import app.ui2.LiveFragment
import app.ui2.RowViewHolder
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Points the app at the TMDB stand-in [baseUrl], opens MainActivity's "debrid" route and waits for its rows. */
fun openDebridTab(baseUrl: String): MainActivity {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
        .putString(ServiceHosts.TMDB_BASE_URL, baseUrl + "3/").putString(ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
    LicenseManager.instance = null
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.navigateToTab("debrid")
    waitFor { debridHome(main)?.lastRows != null }
    return main
}

fun debridHome(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.content_container) as? LiveFragment

/** The row [id] of the debrid home, scrolled into view. */
fun debridRow(main: MainActivity, id: String): RowViewHolder {
    val rows = main.findViewById<RecyclerView>(R.id.homeRows)
    val position = debridHome(main)!!.lastRows!!.indexOfFirst { it.id == id } + 1
    rows.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return rows.findViewHolderForAdapterPosition(position) as RowViewHolder
}

/** The first activity [main] started of class [type] (the licence gate's screen comes first). */
fun startedActivity(main: MainActivity, type: Class<*>): Intent =
    generateSequence { shadowOf(main).nextStartedActivity }.first { it.component!!.className == type.name }
