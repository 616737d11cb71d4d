package app.db.iptv;

import androidx.room.util.DBUtil;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class WatchedStateStore {
    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public WatchedStateStore(androidx.room.RoomDatabase database) {
        this.database = database;
        queries = new CastMember(9);
    }

    public final Object setWatchedState(String str, Continuation syncContinuation) {
        Object runInTransactionScope = DBUtil.performSuspending(database, false, true, new FilterOptions(str, 28), syncContinuation);
        // The suspension marker is passed through so the caller resumes later. Any other result is
        // dropped and ni.o_2.a is returned.
        return runInTransactionScope == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? runInTransactionScope : kotlin.Unit.INSTANCE;
    }

    public final kotlinx.coroutines.flow.Flow observeWatchedState(String contentId) {
        return androidx.room.coroutines.FlowUtil.createFlow(database, false, new String[]{"watched_state"}, new FilterOptions(contentId, 0));
    }
}
