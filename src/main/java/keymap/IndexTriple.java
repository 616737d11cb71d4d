package keymap;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

import app.database.files.OpenHelperFactory;

/**
 * One step of the database's migration chain, from version {@code from} to {@code to}; {@code kind}
 * picks what the step adds. Version 4 holds channels, categories, favorites, search_history and epg;
 * each later step adds the table or index named below, so the chain ends on schema 16.
 */
public final class IndexTriple extends Migration {

    public final int kind;

    public IndexTriple(int from, int to, int kind) {
        super(from, to);
        this.kind = kind;
    }

    @Override
    public void migrate(SQLiteConnection connection) {
        switch (kind) {
            case 6: // 4 -> 5
                OpenHelperFactory.Companion.createTable(connection, "vod_v2");
                break;
            case 7: // 5 -> 6
                OpenHelperFactory.Companion.createTable(connection, "series_v2");
                break;
            case 8: // 6 -> 7
                OpenHelperFactory.Companion.createTable(connection, "seasons");
                break;
            case 9: // 7 -> 8
                OpenHelperFactory.Companion.createTable(connection, "episodes");
                break;
            case 10: // 8 -> 9
                OpenHelperFactory.Companion.createTable(connection, "watched_state");
                break;
            case 11: // 9 -> 10
                OpenHelperFactory.Companion.createIndex(connection, "index_epg_channelId_start");
                break;
            case 0: // 10 -> 11
                OpenHelperFactory.Companion.createTable(connection, "release_languages");
                break;
            case 1: // 11 -> 12
                OpenHelperFactory.Companion.createIndex(connection, "index_favorites_streamId");
                break;
            case 2: // 12 -> 13
                OpenHelperFactory.Companion.createTable(connection, "series_v2_core");
                break;
            case 3: // 13 -> 14
                OpenHelperFactory.Companion.createTable(connection, "episodes_v2_core");
                break;
            case 4: // 14 -> 15
                OpenHelperFactory.Companion.createIndex(connection, "index_episodes_seriesId");
                break;
            default: // 15 -> 16
                OpenHelperFactory.Companion.createIndex(connection, "index_episodes_v2_core_series_id_season_number");
                break;
        }
    }
}
