package app.languages

import androidx.room.util.performSuspending
import app.db.iptv.SqlListQuery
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

    /** The stored languages of those of [hashes] in the `release_languages` table (900 a query). */
    suspend fun cachedLanguages(hashes: List<String>): Map<String, List<String>> =
        hashes.distinct().chunked(900).flatMap { batch ->
            val sql = "SELECT * FROM release_languages WHERE hash IN (${batch.joinToString(",") { "?" }})"
            @Suppress("UNCHECKED_CAST")
            performSuspending(dao.source, true, false, SqlListQuery(sql, 1, batch)) as List<ReleaseLanguageEntity>
        }.associate { row -> row.hash to row.languages.split(',').filter { it.isNotBlank() } }

    /** Stores the audio [languages] the player found in the release [hash] (origin "player"). */
    suspend fun saveLanguages(hash: String, languages: List<String>) {
        performSuspending(dao.source, false, true) { connection ->
            connection.prepare("INSERT OR REPLACE INTO release_languages (hash, languages, origin, updatedAt) VALUES (?, ?, ?, ?)").use { stmt ->
                stmt.bindText(1, hash); stmt.bindText(2, languages.joinToString(",")); stmt.bindText(3, "player"); stmt.bindLong(4, System.currentTimeMillis())
                stmt.step()
            }
        }
    }

    /** Asks the cloud for each chunk of hashes and stores what it answers. */
    suspend fun lookupLanguages(chunks: List<List<String>>): Map<String, List<String>> {
        val found = chunks.fold(emptyMap<String, List<String>>()) { acc, chunk -> acc + cloudSync.fetchLanguages(chunk) }
        if (found.isNotEmpty()) {
            val now = System.currentTimeMillis()
            performSuspending(dao.source, false, true) { connection ->
                connection.prepare("INSERT OR REPLACE INTO release_languages (hash, languages, origin, updatedAt) VALUES (?, ?, ?, ?)").use { stmt ->
                    for ((hash, langs) in found) {
                        stmt.bindText(1, hash); stmt.bindText(2, langs.joinToString(",")); stmt.bindText(3, "cloud"); stmt.bindLong(4, now)
                        stmt.step(); stmt.reset()
                    }
                }
            }
        }
        return found
    }
}
