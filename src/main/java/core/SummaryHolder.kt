/*
 * Holds three stores built lazily by ProviderFactory with this holder and the indexes 0, 1 and 2;
 * each is created on its first read and then reused.
 */
package core

import android.content.Context
import app.settings.ProviderFactory
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import app.settings2.IptvSettings

/** The stores the settings summaries read, each built from [context] on first use. */
class SummaryHolder(@JvmField val context: Context) {
    /**
     * The cast is unchecked, so a mismatched store shows only when the value is first read.
     */
    @Suppress("UNCHECKED_CAST")
    val iptvSettings: Lazy<IptvSettings> = lazy(ProviderFactory(this, 0) as () -> IptvSettings)
    @Suppress("UNCHECKED_CAST")
    val addonRepository: Lazy<AddonRepository> = lazy(ProviderFactory(this, 1) as () -> AddonRepository)
    @Suppress("UNCHECKED_CAST")
    val credentials: Lazy<CredentialsPrefs> = lazy(ProviderFactory(this, 2) as () -> CredentialsPrefs)
}
