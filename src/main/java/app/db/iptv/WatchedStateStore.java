/*
 * Gives Room access to the watched_state table: writes by key or by entity, a read by identity
 * key, and several flows. Writes run as transactions and return Unit once done, or the suspension
 * marker while pending. Reads return the block's result unchanged. Every flow is registered on
 * watched_state, so Room re-runs its query and emits again after any change to that table.
 */
package app.db.iptv;

import androidx.room.util.DBUtil;
import app.dispatch2.CacheQuery;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class WatchedStateStore implements dao.WatchedStateDao {
    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public WatchedStateStore(androidx.room.RoomDatabase database) {
        this.database = database;
        queries = new CastMember(9);
    }

    public final Object setWatchedState(String str, Continuation syncContinuation) {
        // The string goes to a CacheQuery block; the call is not read-only and runs inside a
        // transaction.
        Object runInTransactionScope = DBUtil.performSuspending(database, false, true, new CacheQuery(str, 28), syncContinuation);
        // The suspension marker is passed through so the caller resumes later. Any other result is
        // dropped and Unit is returned.
        return runInTransactionScope == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? runInTransactionScope : kotlin.Unit.INSTANCE;
    }

    public final kotlinx.coroutines.flow.Flow observeWatchedState(String contentId) {
        // Emits for one content id and is re-queried each time watched_state changes; false keeps
        // the query outside a transaction.
        return androidx.room.coroutines.FlowUtil.createFlow(database, false, new String[]{"watched_state"}, new CacheQuery(contentId, 26));
    }

    public final kotlinx.coroutines.flow.Flow observeWatchedEpisodeKeys() {
        // The three flows that take no argument differ here only in the QueryDispatcher number (3,
        // 4, 5), and each is tied to watched_state alone.
        return androidx.room.coroutines.FlowUtil.createFlow(database, false, new String[]{"watched_state"}, new QueryDispatcher(3));
    }

    public final kotlinx.coroutines.flow.Flow observeWatchedMovieKeys() {
        return androidx.room.coroutines.FlowUtil.createFlow(database, false, new String[]{"watched_state"}, new QueryDispatcher(4));
    }

    public final kotlinx.coroutines.flow.Flow observeInProgressMovies() {
        return androidx.room.coroutines.FlowUtil.createFlow(database, false, new String[]{"watched_state"}, new QueryDispatcher(5));
    }

    public final Object insert(com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity entity, Continuation continuation) {
        // Same write pattern as setWatchedState, but the whole entity and this store go to a
        // SwitchDispatch block.
        Object result = DBUtil.performSuspending(database, false, true, new SwitchDispatch(16, this, entity), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
    }

    public final Object getByIdentityKey(String identityKey, Continuation continuation) {
        // Read-only lookup without a transaction; the found value, or the suspension marker, is
        // returned as is.
        return DBUtil.performSuspending(database, true, false, new CacheQuery(identityKey, 27), continuation);
    }
}
