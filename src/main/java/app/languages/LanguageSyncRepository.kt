package app.languages

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LanguageSyncRepository(
    val dao: SyncState2,
    val cloudSync: LanguageCloudSync
) {
    /** Runs the language sync on the IO dispatcher. */
    suspend fun syncLanguages(hash: String, entities: List<ReleaseLanguageEntity>) {
        withContext(Dispatchers.IO) {
        }
    }
}
