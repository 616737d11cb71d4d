/*
 * Implements the favorites DAO on a Room database, with each method handing a query block to
 * DBUtil.performSuspending or FlowUtil.createFlow. Removal and insertion run as write transactions
 * and turn any finished result into Unit. The two lookups run read-only and return the block's
 * result unchanged, and observeFavorites builds a flow tied to the favorites table.
 */
package app.db.iptv;

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity;

import androidx.room.util.DBUtil;
import app.dispatch2.CacheQuery;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class FavoriteStoreImpl implements FavoriteDao {

    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public FavoriteStoreImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        queries = new CastMember(3);
    }

    public final Object removeFavorite(String str, Continuation continuation) {
        // Not read-only and run in a transaction; the suspension marker goes back unchanged so the
        // caller can resume later, and any other result is replaced with Unit.
        Object runInTransactionScope = DBUtil.performSuspending(database, false, true, new CacheQuery(str, 12), continuation);
        return runInTransactionScope == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? runInTransactionScope : kotlin.Unit.INSTANCE;
    }

    public final Object insertFavorite(FavoriteEntity favoriteEntity, Continuation continuation) {
        // Same write pattern as removal, with the entity and this store handed to a SwitchDispatch
        // block.
        Object runInTransactionScope = DBUtil.performSuspending(database, false, true, new SwitchDispatch(10, this, favoriteEntity), continuation);
        return runInTransactionScope == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? runInTransactionScope : kotlin.Unit.INSTANCE;
    }

    public final Object findFavorite(String str, Continuation continuation) {
        // Read-only call without a transaction; whatever the block produces, or the suspension
        // marker, is returned as is.
        return DBUtil.performSuspending(database, true, false, new CacheQuery(str, 10), continuation);
    }

    public final Object getAll(Continuation continuation) {
        // Read-only like findFavorite, and takes no argument from the caller.
        return DBUtil.performSuspending(database, true, false, new FilterOptions("", 14), continuation);
    }

    public final kotlinx.coroutines.flow.Flow observeFavorites(String type) {
        // Room re-runs the query and emits again whenever a write marks the favorites table
        // changed; the first false keeps the query outside a transaction.
        return androidx.room.coroutines.FlowUtil.createFlow(database, false, new String[]{"favorites"}, new CacheQuery(type, 11));
    }
}
