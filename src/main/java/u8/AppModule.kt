package u8

import android.content.Context

/**
 * Holds the application context the DI graph hands to the bindings that need one.
 */
class AppModule(@JvmField val appContext: Context)
