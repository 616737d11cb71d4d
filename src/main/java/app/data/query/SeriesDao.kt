/*
 * Declares Room queries over series_v2_core and episodes_v2_core, with Room generating the suspend
 * implementations. Inserting series replaces any row whose key already exists. Series rows with a
 * cached_at strictly below a cutoff can be listed, and series metadata and episodes are deleted by
 * separate statements.
 */
package app.data.query

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache3.EpisodeEntity2
import app.cache3.SeriesEntity2

@Dao
interface SeriesDao {

    // ===== SERIES OPERATIONS =====

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeries(series: List<SeriesEntity2>)

    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM series_v2_core WHERE series_id = :seriesId")
    suspend fun getSeriesById(seriesId: String): SeriesEntity2?

    @Query("DELETE FROM series_v2_core WHERE series_id IN (:seriesIds)")
    suspend fun deleteSeries(seriesIds: List<String>)

    // ===== EPISODE OPERATIONS =====

    @Query("SELECT * FROM episodes_v2_core WHERE series_id = :seriesId AND season_number = :seasonNumber ORDER BY episode_number ASC")
    suspend fun getEpisodesForSeason(seriesId: String, seasonNumber: Int): List<EpisodeEntity2>

    // ===== PRUNING =====

    @Query("SELECT * FROM series_v2_core WHERE cached_at < :cutoff")
    suspend fun getStaleSeries(cutoff: Long): List<SeriesEntity2>

    /**
     * Removes every episode of one series, across all seasons, and leaves the series row in place.
     */
    @Query("DELETE FROM episodes_v2_core WHERE series_id = :seriesId")
    suspend fun deleteEpisodesForSeries(seriesId: String)

    /**
     * Deletes only the series row; its episodes stay unless deleteEpisodesForSeries is also
     * called.
     */
    @Query("DELETE FROM series_v2_core WHERE series_id = :seriesId")
    suspend fun deleteSeriesMeta(seriesId: String)

}
