package app.languages

import coroutines.CoroutineBuilders
import scheduling.IoDispatcher

class LanguageSyncRepository(
    val dao: SyncState2,
    val cloudSync: LanguageCloudSync
) {
    /** Runs the language sync on the IO dispatcher. */
    suspend fun syncLanguages(hash: String, entities: List<ReleaseLanguageEntity>) {
        CoroutineBuilders.withContext(IoDispatcher) {
        }
    }
}
