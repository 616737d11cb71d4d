package suppliers

import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.MainApplication
import dagger.hilt.android.internal.managers.ComponentSupplier
import u8.AppModule

/**
 * Builds the application component over the application's context; the component manager calls
 * it once.
 */
class AppComponentSupplier(private val app: MainApplication, private val kind: Int) : ComponentSupplier {
    override fun get(): Any = ApplicationComponent(AppModule(app))
}
