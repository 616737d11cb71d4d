package app.db.iptv;

import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity;

import java.util.List;

import app.common.CoroutineUtils;
import app.converters.Converters;

public final class VodStore {

    public final t4.r_2 database;
    public final CastMember queries;

    public VodStore(t4.r_2 database) {
        this.database = database;
        // This store's CastMember uses kind 8.
        queries = new CastMember(8);
    }

    // Maps the current row of a statement to a VodEntity; missing nullable columns become null.
    public static final VodEntity readVodEntity(VodStore store, f5.c_2 statement) {
        // A lookup result of -1 means the column is absent from the statement. Any optional column
        // can be left out of the query and comes back as null.
        int streamIdIndex = ya.b_2.k(statement, "streamId");
        int nameIndex = ya.b_2.k(statement, "name");
        int streamIconIndex = ya.b_2.k(statement, "streamIcon");
        int ratingIndex = ya.b_2.k(statement, "rating");
        int rating5basedIndex = ya.b_2.k(statement, "rating5based");
        int addedIndex = ya.b_2.k(statement, "added");
        int addedTsIndex = ya.b_2.k(statement, "added_ts");
        int categoryIdIndex = ya.b_2.k(statement, "categoryId");
        int categoryIdsIndex = ya.b_2.k(statement, "category_ids");
        int containerExtensionIndex = ya.b_2.k(statement, "containerExtension");
        int customSidIndex = ya.b_2.k(statement, "customSid");
        int directSourceIndex = ya.b_2.k(statement, "directSource");
        int releaseDateIndex = ya.b_2.k(statement, "releaseDate");
        int durationIndex = ya.b_2.k(statement, "duration");
        int plotIndex = ya.b_2.k(statement, "plot");
        int castIndex = ya.b_2.k(statement, "cast");
        int directorIndex = ya.b_2.k(statement, "director");
        int genreIndex = ya.b_2.k(statement, "genre");
        int youtubeTrailerIndex = ya.b_2.k(statement, "youtubeTrailer");
        int coverIndex = ya.b_2.k(statement, "cover");
        int ratingImdbIndex = ya.b_2.k(statement, "ratingImdb");
        int numIndex = ya.b_2.k(statement, "num");
        int cachedAtIndex = ya.b_2.k(statement, "cachedAt");
        // streamId and category_ids are required. If either column is absent this throws, and
        // their values are read without a NULL check.
        if (streamIdIndex == -1) {
            throw new IllegalStateException("Missing value for a NON-NULL column 'streamId', found NULL value instead.");
        }
        String streamId = statement.G(streamIdIndex);
        String name = nameIndex == -1 || statement.isNull(nameIndex) ? null : statement.G(nameIndex);
        String streamIcon = streamIconIndex == -1 || statement.isNull(streamIconIndex) ? null : statement.G(streamIconIndex);
        String rating = ratingIndex == -1 || statement.isNull(ratingIndex) ? null : statement.G(ratingIndex);
        // Boxed so that NULL stays distinct from 0.0.
        Double rating5based = rating5basedIndex == -1 || statement.isNull(rating5basedIndex) ? null : Double.valueOf(statement.getDouble(rating5basedIndex));
        String added = addedIndex == -1 || statement.isNull(addedIndex) ? null : statement.G(addedIndex);
        // Boxed so that NULL stays distinct from 0.
        Long addedTs = addedTsIndex == -1 || statement.isNull(addedTsIndex) ? null : Long.valueOf(statement.getLong(addedTsIndex));
        String categoryId = categoryIdIndex == -1 || statement.isNull(categoryIdIndex) ? null : statement.G(categoryIdIndex);
        if (categoryIdsIndex == -1) {
            throw new IllegalStateException("Missing value for a NON-NULL column 'category_ids', found NULL value instead.");
        }
        String categoryIdsText = statement.G(categoryIdsIndex);
        // reads the shared converter; the value itself is not used
        fd.k_2 converter = Converters.converter;
        // category_ids is stored as text and parsed into a list here. An empty or malformed value
        // gives whatever parseList returns.
        List categoryIds = CoroutineUtils.parseList(categoryIdsText);
        String containerExtension = containerExtensionIndex == -1 || statement.isNull(containerExtensionIndex) ? null : statement.G(containerExtensionIndex);
        String customSid = customSidIndex == -1 || statement.isNull(customSidIndex) ? null : statement.G(customSidIndex);
        String directSource = directSourceIndex == -1 || statement.isNull(directSourceIndex) ? null : statement.G(directSourceIndex);
        String releaseDate = releaseDateIndex == -1 || statement.isNull(releaseDateIndex) ? null : statement.G(releaseDateIndex);
        String duration = durationIndex == -1 || statement.isNull(durationIndex) ? null : statement.G(durationIndex);
        String plot = plotIndex == -1 || statement.isNull(plotIndex) ? null : statement.G(plotIndex);
        String cast = castIndex == -1 || statement.isNull(castIndex) ? null : statement.G(castIndex);
        String director = directorIndex == -1 || statement.isNull(directorIndex) ? null : statement.G(directorIndex);
        String genre = genreIndex == -1 || statement.isNull(genreIndex) ? null : statement.G(genreIndex);
        String youtubeTrailer = youtubeTrailerIndex == -1 || statement.isNull(youtubeTrailerIndex) ? null : statement.G(youtubeTrailerIndex);
        String cover = coverIndex == -1 || statement.isNull(coverIndex) ? null : statement.G(coverIndex);
        String ratingImdb = ratingImdbIndex == -1 || statement.isNull(ratingImdbIndex) ? null : statement.G(ratingImdbIndex);
        // Read as a long and narrowed to int, so stored values outside int range wrap around.
        Integer num = numIndex != -1 && !statement.isNull(numIndex) ? Integer.valueOf((int) statement.getLong(numIndex)) : null;
        // cachedAt is primitive: an absent column gives 0. There is no isNull check, so a NULL
        // value yields whatever getLong returns for it.
        long cachedAt = cachedAtIndex == -1 ? 0L : statement.getLong(cachedAtIndex);
        return new VodEntity(streamId, name, streamIcon, rating, rating5based, added, addedTs, categoryId, categoryIds,
                containerExtension, customSid, directSource, releaseDate, duration, plot, cast, director, genre,
                youtubeTrailer, cover, ratingImdb, num, cachedAt);
    }
}
