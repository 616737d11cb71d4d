package repository

import channels.FAVORITES
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import result.ApiResult
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Live channels by category: fetched from the server with `category_id` and kept for a day in
 * memory; the channel search reads the catalogue the last sync stored. Both leave out what the
 * parental filter hides.
 */
class CatalogCache(private val repository: XtreamRepository) {
    private class Entry(val streams: List<XtreamStream>, val at: Long)

    private val byCategory = ConcurrentHashMap<String, Entry>()

    suspend fun getStreamsByCategory(categoryId: String): ApiResult<List<XtreamStream>> {
        byCategory[categoryId]?.takeIf { System.currentTimeMillis() - it.at < TTL_MS }?.let {
            return ApiResult.ResultSuccess(shown(it.streams))
        }
        val session = repository.sessionInfo
        val api = session.apiService ?: return ApiResult.Error(IllegalStateException("API service not initialized"))
        return try {
            // The favourites' category lists every channel: the favourites are found in it by id.
            val response = api.getLiveStreams(session.username, session.password, categoryId = categoryId.takeIf { it != FAVORITES })
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                ApiResult.Error(IOException("Live streams failed (HTTP " + response.code() + ")"))
            } else {
                byCategory[categoryId] = Entry(body, System.currentTimeMillis())
                ApiResult.ResultSuccess(shown(body))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(e)
        }
    }

    /** Channels of every category whose name holds [query], by name. */
    suspend fun searchChannels(query: String): List<XtreamStream> = shown(
        androidx.room.util.performSuspending(repository.databaseHolder.database, true, false) { conn ->
            conn.prepare(
                "SELECT streamId, name, streamType, streamIcon, epgChannelId, added, categoryId FROM channels " +
                    "WHERE name LIKE ? ORDER BY name LIMIT 200",
            ).use { st ->
                st.bindText(1, "%$query%")
                val found = ArrayList<XtreamStream>()
                while (st.step()) {
                    found.add(
                        XtreamStream(
                            null, st.getText(1), st.getText(2), st.getText(0),
                            if (st.isNull(3)) null else st.getText(3), if (st.isNull(4)) null else st.getText(4),
                            st.getLong(5).toString(), st.getText(6), null, null, null, null, null, null,
                        ),
                    )
                }
                found
            }
        },
    )

    /** The channels the parental filter leaves ([XtreamRepository.withoutLockedAdult]). */
    private fun shown(streams: List<XtreamStream>) = repository.withoutLockedAdult("live", streams) { it.stream_id }

    fun clear() = byCategory.clear()

    private companion object {
        const val TTL_MS = 86_400_000L
    }
}
