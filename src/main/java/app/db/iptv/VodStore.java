/*
 * Gives Room access to movie rows through a batch insert, a name search, and a static mapper that
 * turns one statement row into a VodEntity. insertAll and searchVod pass blocks to
 * DBUtil.performSuspending, the insert as a write transaction and the search read-only without
 * one. Each returns the block's result or the coroutine suspension marker. readVodEntity looks up
 * every column index once and throws when a required column is absent. It reads the remaining
 * columns as values that may be null, in the order the VodEntity constructor takes them.
 */
package app.db.iptv;

import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity;

import java.util.List;

import app.common.CoroutineUtils;
import app.converters.Converters;

public final class VodStore {

    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public VodStore(androidx.room.RoomDatabase database) {
        this.database = database;
        queries = new CastMember(8);
    }

    // Maps the current row of a statement to a VodEntity; missing nullable columns become null.
    public static final VodEntity readVodEntity(VodStore store, androidx.sqlite.SQLiteStatement statement) {
        // Every index is looked up by name before any value is read, and -1 means the query did
        // not select that column, so each later read tests its index first.
        int streamIdIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "streamId");
        int nameIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "name");
        int streamIconIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "streamIcon");
        int ratingIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "rating");
        int rating5basedIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "rating5based");
        int addedIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "added");
        int addedTsIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "added_ts");
        int categoryIdIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "categoryId");
        int categoryIdsIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "category_ids");
        int containerExtensionIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "containerExtension");
        int customSidIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "customSid");
        int directSourceIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "directSource");
        int releaseDateIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "releaseDate");
        int durationIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "duration");
        int plotIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "plot");
        int castIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "cast");
        int directorIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "director");
        int genreIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "genre");
        int youtubeTrailerIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "youtubeTrailer");
        int coverIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "cover");
        int ratingImdbIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "ratingImdb");
        int numIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "num");
        int cachedAtIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "cachedAt");
        // streamId is required: a query that leaves it out fails here before any value is read,
        // rather than yielding an entity without an id.
        if (streamIdIndex == -1) {
            throw new IllegalStateException("Missing value for a NON-NULL column 'streamId', found NULL value instead.");
        }
        String streamId = statement.getText(streamIdIndex);
        // Each nullable text column becomes null when it is either not selected or holds SQL NULL;
        // only otherwise is getText called.
        String name = nameIndex == -1 || statement.isNull(nameIndex) ? null : statement.getText(nameIndex);
        String streamIcon = streamIconIndex == -1 || statement.isNull(streamIconIndex) ? null : statement.getText(streamIconIndex);
        String rating = ratingIndex == -1 || statement.isNull(ratingIndex) ? null : statement.getText(ratingIndex);
        // The rating is boxed into a Double so a missing value can be null rather than 0.0.
        Double rating5based = rating5basedIndex == -1 || statement.isNull(rating5basedIndex) ? null : Double.valueOf(statement.getDouble(rating5basedIndex));
        String added = addedIndex == -1 || statement.isNull(addedIndex) ? null : statement.getText(addedIndex);
        // added_ts is read as a 64-bit integer and boxed, keeping null apart from a real 0.
        Long addedTs = addedTsIndex == -1 || statement.isNull(addedTsIndex) ? null : Long.valueOf(statement.getLong(addedTsIndex));
        String categoryId = categoryIdIndex == -1 || statement.isNull(categoryIdIndex) ? null : statement.getText(categoryIdIndex);
        // Like streamId, category_ids must be selected, but this check runs after the earlier
        // columns were read, so those values are dropped when it throws.
        if (categoryIdsIndex == -1) {
            throw new IllegalStateException("Missing value for a NON-NULL column 'category_ids', found NULL value instead.");
        }
        String categoryIdsText = statement.getText(categoryIdsIndex);
        // reads the shared converter; the value itself is not used
        com.google.gson.Gson converter = Converters.converter;
        // CoroutineUtils.parseList turns the stored text into a List, and the entity gets the
        // parsed list, not the raw text.
        List categoryIds = CoroutineUtils.parseList(categoryIdsText);
        String containerExtension = containerExtensionIndex == -1 || statement.isNull(containerExtensionIndex) ? null : statement.getText(containerExtensionIndex);
        String customSid = customSidIndex == -1 || statement.isNull(customSidIndex) ? null : statement.getText(customSidIndex);
        String directSource = directSourceIndex == -1 || statement.isNull(directSourceIndex) ? null : statement.getText(directSourceIndex);
        String releaseDate = releaseDateIndex == -1 || statement.isNull(releaseDateIndex) ? null : statement.getText(releaseDateIndex);
        String duration = durationIndex == -1 || statement.isNull(durationIndex) ? null : statement.getText(durationIndex);
        String plot = plotIndex == -1 || statement.isNull(plotIndex) ? null : statement.getText(plotIndex);
        String cast = castIndex == -1 || statement.isNull(castIndex) ? null : statement.getText(castIndex);
        String director = directorIndex == -1 || statement.isNull(directorIndex) ? null : statement.getText(directorIndex);
        String genre = genreIndex == -1 || statement.isNull(genreIndex) ? null : statement.getText(genreIndex);
        String youtubeTrailer = youtubeTrailerIndex == -1 || statement.isNull(youtubeTrailerIndex) ? null : statement.getText(youtubeTrailerIndex);
        String cover = coverIndex == -1 || statement.isNull(coverIndex) ? null : statement.getText(coverIndex);
        String ratingImdb = ratingImdbIndex == -1 || statement.isNull(ratingImdbIndex) ? null : statement.getText(ratingImdbIndex);
        // num is read as a long and narrowed with an int cast, so a stored 4294967297 comes back
        // as 1; SQL NULL or an absent column gives null.
        Integer num = numIndex != -1 && !statement.isNull(numIndex) ? Integer.valueOf((int) statement.getLong(numIndex)) : null;
        // cachedAt is a primitive long: an absent column gives 0, and no NULL check is made before
        // getLong.
        long cachedAt = cachedAtIndex == -1 ? 0L : statement.getLong(cachedAtIndex);
        // The arguments follow the VodEntity constructor's parameter order, so adding or
        // reordering fields there means reordering them here.
        return new VodEntity(streamId, name, streamIcon, rating, rating5based, added, addedTs, categoryId, categoryIds,
                containerExtension, customSid, directSource, releaseDate, duration, plot, cast, director, genre,
                youtubeTrailer, cover, ratingImdb, num, cachedAt);
    }

    public final Object insertAll(List<VodEntity> movies, kotlin.coroutines.Continuation continuation) {
        // Write transaction; the list goes to the block as given, while the category insert copies
        // its list first.
        return androidx.room.util.DBUtil.performSuspending(database, false, true, new SwitchDispatch(9, this, movies), continuation);
    }

    /** Movies whose name contains {@code query}, in category {@code categoryId} unless it is null; at most 50. */
    public final Object searchVod(String query, String categoryId, kotlin.coroutines.Continuation continuation) {
        // Read-only and outside a transaction; categoryId may be null and is passed through
        // unchanged.
        return androidx.room.util.DBUtil.performSuspending(database, true, false, new StreamSearchQuery(query, 2, categoryId), continuation);
    }
}
