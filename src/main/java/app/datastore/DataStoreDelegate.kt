/*
 * Creates the value once on the first property read and caches it. Double-checked locking means
 * concurrent first reads build only one value, and later reads skip the lock.
 */
package app.datastore

import ak.c_2
import ak.k_2
import android.content.Context
import app.playback.z_2
import b8.i
import dj.b_2
import hj.u_2
import tl.c0_2

class DataStoreDelegate(
    val name: String,
    val serializer: i,
    val produceMigrations: (Context) -> List<*>,
    val scope: c0_2
) : b_2<Context, xc.c_2> {

    @Volatile
    var instance: xc.c_2? = null
    val lock = Any()

    override fun getValue(thisRef: Context, property: u_2<*>): xc.c_2 {
        return instance ?: synchronized(lock) {
            // Checked again inside the lock because another thread may have set it while this one
            // waited.
            instance ?: run {
                val applicationContext = thisRef.applicationContext
                val migrations = produceMigrations(applicationContext)
                val store = z_2(
                    k_2(c_2(5, applicationContext, this), 6),
                    a.a_2.J(ag.b_2(migrations, null)),
                    serializer,
                    scope
                )
                xc.c_2(store).also { instance = it }
            }
        }
    }
}
