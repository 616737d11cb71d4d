package app.db.iptv;

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity;

import app.dispatch2.CacheQuery;
import app.dispatch2.SwitchDispatch;
import app.utils.AppHelpers;

public final class FavoriteStoreImpl implements FavoriteDao {

    public final t4.r_2 database;
    public final CastMember queries;

    public FavoriteStoreImpl(t4.r_2 database) {
        this.database = database;
        queries = new CastMember(3);
    }

    public final Object removeFavorite(String str, ti.c_2 continuation) {
        Object runInTransactionScope = AppHelpers.runInTransactionScope(continuation, database, false, true, new CacheQuery(str, 12));
        // The transaction result is discarded unless it is the suspension marker, so callers learn
        // only that the write completed.
        return runInTransactionScope == si.a_2.COROUTINE_SUSPENDED ? runInTransactionScope : ni.o_2.a;
    }

    public final Object insertFavorite(FavoriteEntity favoriteEntity, ti.c_2 continuation) {
        Object runInTransactionScope = AppHelpers.runInTransactionScope(continuation, database, false, true, new SwitchDispatch(10, this, favoriteEntity));
        return runInTransactionScope == si.a_2.COROUTINE_SUSPENDED ? runInTransactionScope : ni.o_2.a;
    }

    public final Object findFavorite(String str, ti.c_2 continuation) {
        // Unlike the writes above, this lookup returns the transaction result as is and passes the
        // two flags the other way round.
        return AppHelpers.runInTransactionScope(continuation, database, true, false, new CacheQuery(str, 10));
    }
}
